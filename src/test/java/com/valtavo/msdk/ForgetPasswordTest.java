/*
 * Walks the password-reset path. An account with this phone exists on PlatformServer before the
 * game starts. The player opens the forget dialog from the login dialog, asks for a code, submits
 * a wrong one and then the right one. After the refusal the server keeps the old password, even
 * though the request already carried the new one. After success, cancelling the follow-up
 * XiPuDialog returns to the login dialog with the phone filled in and the password empty. Logging
 * in with the new password then stores it in ParamUtil's user model.
 */
package com.valtavo.msdk;

import android.app.Dialog;
import android.widget.EditText;

import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.custom.dialog.XiPuForgetPwdDialog;
import com.valtavo.msdk.custom.dialog.XiPuLoginDialog;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ForgetPasswordTest extends SdkTestBase {

    private static final String PHONE = "13900139000";

    @Test
    public void newPasswordIsSetAndLogsIn() throws Exception {
        startGame();
        registerPhoneOnServer("oldpass1");
        XiPuSDK.getInstance().login(game);
        Dialog login = showing(XiPuLoginDialog.class);
        click(view(login, "xp_tv_login_forget_password"));
        Dialog forget = showing(XiPuForgetPwdDialog.class);

        type(view(forget, "xp_et_forget_phone"), PHONE);
        click(view(forget, "xp_tv_forget_sendcode"));
        // Both conditions must hold: the server has issued a code and the send button has been
        // turned off.
        waitUntil("code sent", () -> PlatformServer.codeFor(PHONE) != null && !view(forget, "xp_tv_forget_sendcode").isEnabled());
        // Picks a code that surely differs from the issued one: 111111 if the server sent 000000,
        // otherwise 000000.
        type(view(forget, "xp_et_forget_code"), "000000".equals(PlatformServer.codeFor(PHONE)) ? "111111" : "000000");
        type(view(forget, "xp_ed_forget_phone_pwd"), "newpass1");
        click(view(forget, "xp_tv_forget_phone_confirm"));
        // Matches the toast text exactly as the SDK shows it when the code is refused.
        waitUntil("wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(forget.isShowing());
        assertEquals("oldpass1", PlatformServer.account(PHONE).get("password"));
        // The refused request still carried newpwd.
        assertEquals("newpass1", posted("user/forgot_modifypwd").get("newpwd"));

        type(view(forget, "xp_et_forget_code"), PlatformServer.codeFor(PHONE));
        click(view(forget, "xp_tv_forget_phone_confirm"));
        // After a successful reset a XiPuDialog appears, and its cancel button leads back to the
        // login dialog.
        click(view(showing(XiPuDialog.class), "xp_btn_dialog_cancel"));
        assertTrue(login.isShowing());
        assertEquals(PHONE, ((EditText) view(login, "xp_et_login_username")).getText().toString());
        assertEquals("", ((EditText) view(login, "xp_et_login_password")).getText().toString());

        type(view(login, "xp_et_login_password"), "newpass1");
        click(view(login, "xp_tv_login_now_login"));
        awaitCall("loginSuccess");
        // The first game call is the login callback, and it must carry this account's openid.
        assertTrue(game.calls.get(0).contains("openid=" + PlatformServer.account(PHONE).get("openid")));
        assertEquals("newpass1", ParamUtil.getUserModel().getPassword());
    }

    /** An account registered with this phone earlier (on another device). */
    private static void registerPhoneOnServer(String password) throws Exception {
        // Uses the same app id as the SDK, so the account belongs to this game.
        String app = "app_id=" + ParamUtil.getAppID() + "&phone=" + PHONE;
        // Requests a code first so that codeFor can supply it to the register call.
        new URL(PlatformServer.API + "user/send_verifycode?" + app).openStream().close();
        new URL(PlatformServer.API + "user/phone_register?" + app + "&password=" + password
                + "&verify_code=" + PlatformServer.codeFor(PHONE)).openStream().close();
        // Clears the log so later assertions see only the SDK's own requests.
        PlatformServer.clearRequests();
    }
}
