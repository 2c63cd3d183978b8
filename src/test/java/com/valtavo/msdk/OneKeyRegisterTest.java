/*
 * Tests one-key registration from the login dialog. A random account is requested from the server
 * and registered once the agreement is ticked. An image named after the account is saved to the
 * camera folder, the account is saved on the device, and the game receives a new-user login. A
 * second test checks that the option is refused, with no server request, when accounts are already
 * saved.
 */
package com.valtavo.msdk;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.custom.dialog.XiPuLoginDialog;
import com.valtavo.msdk.custom.dialog.XiPuRegisterDialog;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OneKeyRegisterTest extends SdkTestBase {

    @Test
    public void randomAccountIsRegisteredSavedToGalleryAndLoggedIn() {
        File gallery = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // mkdirs returns false when the folder already exists, so isDirectory accepts that case
        // too.
        assertTrue(gallery.mkdirs() || gallery.isDirectory());
        startGame();
        XiPuSDK.getInstance().login(game);
        click(view(showing(XiPuLoginDialog.class), "xp_tv_login_onekey_register"));
        // Finds the register dialog that is currently showing; get() throws if there is none.
        Dialog register = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof XiPuRegisterDialog && d.isShowing()).findFirst().get();
        assertEquals(View.VISIBLE, view(register, "xp_layout_login_register_account").getVisibility());
        EditText account = (EditText) view(register, "xp_et_register_account");
        // Account and password are filled asynchronously from the single anonymous_account request
        // checked below.
        waitUntil("random account filled", () -> account.length() > 0);
        String username = account.getText().toString();
        String password = ((EditText) view(register, "xp_et_register_password")).getText().toString();
        assertEquals(1, PlatformServer.count("user/anonymous_account"));

        ((CheckBox) view(register, "xp_cb_register_account_agree_protocol")).setChecked(true);
        click(view(register, "xp_tv_register_account_register"));
        // Cancel on the notice that follows registration, before awaiting loginSuccess.
        click(view(showing(XiPuDialog.class), "xp_btn_dialog_cancel"));
        awaitCall("loginSuccess");
        String call = game.calls.get(game.calls.size() - 1);
        assertTrue(call, call.contains("openid=" + PlatformServer.account(username).get("openid")));
        assertTrue(call, call.contains("is_newuser=true"));
        assertEquals(password, PlatformServer.account(username).get("password"));
        assertEquals(password, posted("user/register").get("password"));
        // The saved image is named username + "_" + package name + ".png", and the file must be
        // non-empty.
        assertTrue(new File(gallery, username + "_" + game.getPackageName() + ".png").length() > 0);
        assertEquals(username, ParamUtil.getUserModelList().get(0).getUsername());
    }

    @Test
    public void refusedWhenAccountsAreSavedOnTheDevice() {
        // loggedIn leaves an account saved on the device, which makes the one-key button refuse.
        loggedIn();
        XiPuSDK.getInstance().login(game);
        Dialog login = showing(XiPuLoginDialog.class);
        click(view(login, "xp_tv_login_onekey_register"));
        assertEquals(string("xp_one_key_hint"), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());
        // Refusal is decided on the device: no anonymous_account request reaches the server.
        assertEquals(0, PlatformServer.count("user/anonymous_account"));
    }
}
