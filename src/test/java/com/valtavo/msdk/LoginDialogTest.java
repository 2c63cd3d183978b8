/*
 * Exercises the login dialog opened by XiPuSDK.login. It checks a successful login and the fields
 * of the game's callback, the saved-account list across game restarts including deletion, the
 * password visibility toggle, and refusals for missing or wrong credentials. Logins go through
 * loginThroughDialog from SdkTestBase, and nextSessionLogin closes and restarts the game to check
 * what survives. The row, id and text helpers look up the dialog's views by resource name.
 */
package com.valtavo.msdk;

import android.app.Dialog;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.custom.dialog.XiPuLoginDialog;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginDialogTest extends SdkTestBase {

    @Test
    public void accountLogsInAndGameGetsIdentity() {
        String openid = PlatformServer.addAccount("player1", "secret1");
        startGame();
        Dialog login = loginThroughDialog("player1", "secret1");
        awaitCall("loginSuccess");
        // The last recorded callback is the login just awaited.
        String call = game.calls.get(game.calls.size() - 1);
        assertTrue(call, call.contains("openid=" + openid));
        assertTrue(call, call.contains("is_newuser=false"));
        assertTrue(call, call.contains("sign="));
        assertTrue(call, call.contains("timestamp="));
        // An account created without identity data is reported to the game with identity_status=0.
        assertTrue(call, call.contains("identity_status=0"));
        assertFalse(login.isShowing());
        assertEquals("secret1", posted("user/login").get("password"));
        // A successful login puts the account at the head of the saved list.
        assertEquals("player1", ParamUtil.getUserModelList().get(0).getUsername());
    }

    @Test
    public void savedAccountsAreOfferedNextTimeAndCanBeDeleted() {
        PlatformServer.addAccount("player1", "secret1");
        PlatformServer.addAccount("player2", "secret2");
        startGame();
        loginThroughDialog("player1", "secret1");
        awaitCall("loginSuccess");
        // Clearing the calls makes the next awaitCall wait for player2's own loginSuccess rather
        // than the earlier one.
        game.calls.clear();
        loginThroughDialog("player2", "secret2");
        awaitCall("loginSuccess");

        Dialog login = nextSessionLogin();
        assertEquals("player2", text(login, "xp_et_login_username"));
        // After a restart, the most recently used account is filled in together with its saved
        // password.
        assertEquals("secret2", text(login, "xp_et_login_password"));
        click(view(login, "xp_ib_login_userlist"));
        View list = view(login, "xp_lv_login_list_root");
        assertEquals(View.VISIBLE, list.getVisibility());
        // Choosing a row fills both fields with that account and closes the list.
        click(row(login, "player1"));
        assertEquals("player1", text(login, "xp_et_login_username"));
        assertEquals("secret1", text(login, "xp_et_login_password"));
        assertEquals(View.GONE, list.getVisibility());

        click(view(login, "xp_ib_login_userlist"));
        click(row(login, "player1").findViewById(id(login, "xp_ib_userlist_del")));
        // Deletion goes through a confirmation dialog; only after confirming is the account
        // removed.
        click(view(showing(XiPuDialog.class), "xp_btn_dialog_confirm"));
        // The username field is cleared and one entry is left in the list.
        assertEquals("", text(login, "xp_et_login_username"));
        assertEquals(1, ((ListView) view(login, "xp_lv_login_userlist")).getAdapter().getCount());

        login = nextSessionLogin();
        assertEquals("player2", text(login, "xp_et_login_username"));
        // The deletion persists: after another restart only player2 is offered.
        assertEquals(1, ((ListView) view(login, "xp_lv_login_userlist")).getAdapter().getCount());
    }

    @Test
    public void passwordCanBeShownAndHidden() {
        startGame();
        XiPuSDK.getInstance().login(game);
        Dialog login = showing(XiPuLoginDialog.class);
        EditText password = (EditText) view(login, "xp_et_login_password");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(view(login, "xp_ib_login_showpwd"));
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(view(login, "xp_ib_login_showpwd"));
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void missingOrWrongCredentialsAreRefused() {
        PlatformServer.addAccount("player1", "secret1");
        startGame();
        Dialog login = loginThroughDialog("", "secret1");
        assertEquals(string("xp_tip_username_empty"), ShadowToast.getTextOfLatestToast());
        loginThroughDialog("player1", "");
        assertEquals(string("xp_tip_password_empty"), ShadowToast.getTextOfLatestToast());
        // Neither empty-field case sent a login request to the server.
        assertEquals(0, PlatformServer.count("user/login"));

        loginThroughDialog("player1", "wrong");
        waitUntil("login refused", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.isShowing());
        // After the server refuses, the login button is enabled again for another try.
        assertTrue(view(login, "xp_tv_login_now_login").isEnabled());
        assertTrue(game.calls.isEmpty());
        // A failed login leaves the saved-account list empty.
        assertTrue(ParamUtil.getUserModelList().isEmpty());
    }

    /** The game is closed and started again (a new process: the in-memory account list is gone). */
    private Dialog nextSessionLogin() {
        try {
            finishGame();
        } catch (Exception e) {
            // finishGame throws a checked exception; it is wrapped so that tests calling this
            // helper need not declare it.
            throw new AssertionError(e);
        }
        startGame();
        XiPuSDK.getInstance().login(game);
        return showing(XiPuLoginDialog.class);
    }

    private static View row(Dialog login, String username) {
        ListView list = (ListView) view(login, "xp_lv_login_userlist");
        // Robolectric builds no ListView rows without a layout pass, so populateItems is needed
        // before a row can be found by its text.
        shadowOf(list).populateItems();
        return shadowOf(list).findItemContainingText(username);
    }

    private static int id(Dialog dialog, String name) {
        // Resolves the numeric view id from its resource name through the dialog's context, for
        // lookups inside a list row.
        return com.startobj.util.common.SOCommonUtil.getRes4Id(dialog.getContext(), name);
    }

    private static String text(Dialog dialog, String idName) {
        return ((EditText) view(dialog, idName)).getText().toString();
    }
}
