/*
 * Walks phone registration in the register dialog opened from the login dialog. It checks that an
 * invalid number is rejected locally, and that a valid one gets a code and disables the send
 * button. The agreement link needs the fetched config, and registering needs the agreement box
 * ticked. A completed registration logs in a new user, closes the dialog and saves the phone as
 * the username.
 */
package com.valtavo.msdk;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.custom.dialog.XiPuLoginDialog;
import com.valtavo.msdk.custom.dialog.XiPuRegisterDialog;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PhoneRegisterTest extends SdkTestBase {

    private static final String PHONE = "13800138000";

    @Test
    public void phoneRegistersWithCodeAndLogsIn() {
        startGame();
        XiPuSDK.getInstance().login(game);
        click(view(showing(XiPuLoginDialog.class), "xp_tv_login_phone_register"));
        Dialog register = showing(XiPuRegisterDialog.class);
        assertEquals(View.VISIBLE, view(register, "xp_layout_login_register_phone").getVisibility());

        type(view(register, "xp_et_register_phone"), "12345");
        click(view(register, "xp_tv_register_sendcode"));
        assertEquals(string("xp_tip_phone_invalid"), ShadowToast.getTextOfLatestToast());
        // The short number is rejected before any send_verifycode request.
        assertEquals(0, PlatformServer.count("user/send_verifycode"));

        type(view(register, "xp_et_register_phone"), PHONE);
        click(view(register, "xp_tv_register_sendcode"));
        // Waiting for both conditions ensures the code was issued and the send button has been
        // disabled.
        waitUntil("code sent", () -> PlatformServer.codeFor(PHONE) != null && !view(register, "xp_tv_register_sendcode").isEnabled());

        ConfigModel config = ParamUtil.getConfigModel();
        // Without a config, the agreement link shows a server-error toast instead of opening.
        ParamUtil.setConfigModel(null); // as when the config could not be fetched: no agreement address
        click(view(register, "xp_tv_register_phone_agree_protocol2"));
        assertEquals(string("xp_tip_server_error"), ShadowToast.getTextOfLatestToast());
        // The config is put back so the same link opens the agreement.
        ParamUtil.setConfigModel(config);
        click(view(register, "xp_tv_register_phone_agree_protocol2"));
        View agreement = view(register, "xp_layout_login_user_agreement");
        waitUntil("agreement shown", () -> agreement.getVisibility() == View.VISIBLE);
        String text = ((TextView) view(register, "xp_user_agreement_content")).getText().toString();
        assertTrue(text, text.contains("请妥善保管账号与密码"));
        click(view(register, "xp_user_agreement_close"));
        assertEquals(View.GONE, agreement.getVisibility());

        type(view(register, "xp_et_register_code"), PlatformServer.codeFor(PHONE));
        type(view(register, "xp_ed_register_phonepwd"), "pass1234");
        click(view(register, "xp_tv_register_phone_register"));
        assertEquals(string("xp_tip_agree_protocol"), ShadowToast.getTextOfLatestToast());
        // Without the agreement box ticked, registration is refused with a toast and no request is
        // sent.
        assertEquals(0, PlatformServer.count("user/phone_register"));

        ((CheckBox) view(register, "xp_cb_register_phone_agree_protocol")).setChecked(true);
        click(view(register, "xp_tv_register_phone_register"));
        // Cancel on the notice shown after registration, before awaiting loginSuccess.
        click(view(showing(XiPuDialog.class), "xp_btn_dialog_cancel"));
        awaitCall("loginSuccess");
        String call = game.calls.get(game.calls.size() - 1);
        assertTrue(call, call.contains("openid=" + PlatformServer.account(PHONE).get("openid")));
        assertTrue(call, call.contains("is_newuser=true"));
        assertEquals("pass1234", PlatformServer.account(PHONE).get("password"));
        assertEquals("pass1234", posted("user/phone_register").get("password"));
        // The register dialog closes once the new account is logged in.
        assertFalse(register.isShowing());
        // The phone number is saved as the username of the device's first saved account.
        assertEquals(PHONE, ParamUtil.getUserModelList().get(0).getUsername());
    }
}
