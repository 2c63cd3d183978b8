/*
 * Drives the full-screen LoginActivity against PlatformServer. It covers password login, one-key
 * and phone registration, phone binding followed by a password reset, identity binding, and
 * skipped follow-up steps. Each test seeds accounts or login flags on PlatformServer, opens the
 * screen through openLogin, and fills fields looked up by resource name. It then waits for the
 * asynchronous reply with waitUntil or awaitCall. Results are read from toasts, from the callback
 * strings the game records in game.calls, and from the requests the server received through posted
 * and count. A second openLogin in a test builds a fresh activity but keeps the same game, so
 * game.calls keeps growing across logins.
 */
package com.valtavo.msdk;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.ui.LoginActivity;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends SdkTestBase {

    /**
     * The same number is typed into phone fields and used as the key for PlatformServer.codeFor
     * and PlatformServer.account, so the code sent and the account created can be found by it.
     */
    private static final String PHONE = "13800138000";
    /**
     * Replaced by every openLogin; all helpers act on the most recently opened activity.
     */
    private LoginActivity screen;

    /** The game starts the full-screen login. */
    private void openLogin() {
        // A game is started only when none exists, so a second openLogin in one test keeps the
        // earlier game and its recorded calls.
        if (game == null) startGame();
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Confirms the activity opens on the main login panel rather than a register or bind
        // panel.
        assertEquals(View.VISIBLE, view(screen, "xp_layout_login_main").getVisibility());
    }

    private void logIn(String username, String password) {
        type(view(screen, "xp_et_login_username"), username);
        type(view(screen, "xp_et_login_password"), password);
        // Returns at once; callers follow with awaitToast, awaitCall or waitUntil because the
        // server reply arrives asynchronously.
        click(view(screen, "xp_tv_login_now_login"));
    }

    private void awaitToast(String text) {
        // Only the latest toast is compared, so the wait ends only once this exact text is the
        // newest toast.
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Sends a code to the phone typed into field, then types the code into codeField. */
    private void sendCode(String field, String send, String codeField) {
        type(view(screen, field), PHONE);
        click(view(screen, send));
        // codeFor stays null until the server has handled the send request, so the code read on
        // the next line is the one just issued.
        waitUntil("code sent", () -> PlatformServer.codeFor(PHONE) != null);
        type(view(screen, codeField), PlatformServer.codeFor(PHONE));
    }

    /** The "saved to your album" notice after a registration or reset; its button goes on. */
    private void confirmNotice() {
        Dialog notice = showing(XiPuDialog.class);
        // Registration and reset tests call this before awaiting loginSuccess or checking the
        // reset result.
        click(view(notice, "xp_btn_dialog_cancel"));
    }

    private String lastCall() {
        // Throws if nothing was recorded yet, so it is only called after awaitCall has seen a
        // callback.
        return game.calls.get(game.calls.size() - 1);
    }

    @Test
    public void logsInAndReturnsToTheGame() {
        String openid = PlatformServer.addAccount("player1", "secret1");
        openLogin();
        logIn("", "secret1");
        // Asserted without waiting, so the empty-username check happens before any request is
        // made.
        assertEquals(string("xp_tip_username_empty"), ShadowToast.getTextOfLatestToast());
        logIn("player1", "wrong1");
        awaitToast("密码错误");
        // A refused password keeps the activity open for another attempt.
        assertFalse(screen.isFinishing());

        logIn("player1", "secret1");
        awaitCall("loginSuccess");
        // The openid returned by addAccount must reach the game; passing the call as the message
        // prints the whole callback string if the check fails.
        assertTrue(lastCall(), lastCall().contains("openid=" + openid));
        assertEquals("secret1", posted("user/login").get("password"));
        assertTrue(screen.isFinishing());

        openLogin(); // the saved account is filled in, and one-key registration is refused
        // The username saved by the successful login above is filled in when the screen opens
        // again.
        assertEquals("player1", ((EditText) view(screen, "xp_et_login_username")).getText().toString());
        click(view(screen, "xp_tv_login_onekey_register"));
        assertEquals(string("xp_one_key_hint"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registersAnAccountFromTheOneKeyName() {
        startGame();
        // With an empty saved-account list, one-key registration is allowed, unlike at the end of
        // the previous test.
        ParamUtil.setUserModelList(game, new ArrayList<>()); // no account on this device
        openLogin();
        click(view(screen, "xp_tv_login_onekey_register"));
        EditText name = (EditText) view(screen, "xp_et_register_account");
        // The generated name arrives from the server asynchronously, so the test waits until the
        // field is non-empty.
        waitUntil("name given", () -> name.getText().length() > 0);
        String username = name.getText().toString();
        click(view(screen, "xp_tv_register_account_agree_protocol2"));
        View agreement = view(screen, "xp_layout_login_user_agreement");
        waitUntil("agreement shown", () -> agreement.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) view(screen, "xp_user_agreement_content")).getText().toString().contains("本协议"));
        click(view(screen, "xp_user_agreement_close"));
        assertEquals(View.GONE, agreement.getVisibility());
        click(view(screen, "xp_tv_register_account_register"));
        // Registering before ticking the agreement box is refused with a toast and does not
        // proceed.
        assertEquals(string("xp_tip_agree_protocol"), ShadowToast.getTextOfLatestToast());

        click(view(screen, "xp_cb_register_account_agree_protocol"));
        click(view(screen, "xp_tv_register_account_register"));
        confirmNotice();
        awaitCall("loginSuccess");
        assertTrue(lastCall(), lastCall().contains("is_newuser=true"));
        // The regex keeps only the word characters after "openid=": for example "loginSuccess
        // openid=ab12 is_newuser=true" becomes "ab12". If there is no match the whole string is
        // kept and the comparison fails.
        assertEquals(PlatformServer.account(username).get("openid"), lastCall().replaceAll(".*openid=(\\w+).*", "$1"));
        posted("user/register");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void registersByPhone() {
        openLogin();
        click(view(screen, "xp_tv_login_phone_register"));
        type(view(screen, "xp_et_register_phone"), "12345");
        click(view(screen, "xp_tv_register_sendcode"));
        // The short number is rejected locally: the toast appears and no send_verifycode request
        // reaches the server.
        assertEquals(string("xp_tip_phone_invalid"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, PlatformServer.count("user/send_verifycode"));

        sendCode("xp_et_register_phone", "xp_tv_register_sendcode", "xp_et_register_code");
        type(view(screen, "xp_ed_register_phonepwd"), "secret1");
        click(view(screen, "xp_cb_register_phone_agree_protocol"));
        click(view(screen, "xp_tv_register_phone_register"));
        confirmNotice();
        awaitCall("loginSuccess");
        assertTrue(lastCall(), lastCall().contains("is_newuser=true"));
        assertEquals(PHONE, PlatformServer.account(PHONE).get("phone"));
        assertEquals("secret1", posted("user/phone_register").get("password"));
    }

    @Test
    public void bindsThePhoneAskedForAndResetsThePasswordWithIt() {
        PlatformServer.addAccount("player1", "secret1");
        // needbind=1 added to the login reply makes the screen ask for a phone before finishing
        // the login.
        PlatformServer.loginExtras.put("needbind", "1");
        openLogin();
        logIn("player1", "secret1");
        waitUntil("bind phone asked", () -> view(screen, "xp_layout_login_bind_phone").getVisibility() == View.VISIBLE);
        // The game is not told of the login while the bind-phone panel is waiting.
        assertTrue(game.calls.isEmpty());
        sendCode("xp_et_bind_phone", "xp_tv_bind_sendcode", "xp_et_bind_code");
        click(view(screen, "xp_tv_bind_phone_confirm"));
        awaitCall("loginSuccess");
        assertEquals(PHONE, PlatformServer.account("player1").get("phone"));

        // Cleared so the next login carries no follow-up flags.
        PlatformServer.loginExtras.clear();
        openLogin();
        click(view(screen, "xp_tv_login_forget_password"));
        sendCode("xp_et_forget_phone", "xp_tv_forget_sendcode", "xp_et_forget_code");
        type(view(screen, "xp_ed_forget_phone_pwd"), "secret2");
        click(view(screen, "xp_tv_forget_phone_confirm"));
        confirmNotice();
        assertEquals("secret2", PlatformServer.account("player1").get("password"));
        assertEquals("secret2", posted("user/forgot_modifypwd").get("newpwd"));
        // After a reset, the screen returns to the main panel with the bound phone filled in as
        // the username.
        assertEquals(View.VISIBLE, view(screen, "xp_layout_login_main").getVisibility());
        assertEquals(PHONE, ((EditText) view(screen, "xp_et_login_username")).getText().toString());
        logIn(PHONE, "secret2");
        // Waiting for two calls distinguishes this login from the first one already recorded.
        waitUntil("second login", () -> game.calls.size() == 2);
    }

    @Test
    public void bindsTheIdentityAskedFor() {
        PlatformServer.addAccount("player1", "secret1");
        PlatformServer.loginExtras.put("need_identity", "1");
        PlatformServer.loginExtras.put("force_identity", "1");
        openLogin();
        logIn("player1", "secret1");
        waitUntil("identity asked", () -> view(screen, "xp_layout_login_bind_identity").getVisibility() == View.VISIBLE);
        // With force_identity set, the skip button is hidden, so the identity step cannot be
        // bypassed.
        assertEquals(View.GONE, view(screen, "user_identity_jump").getVisibility());
        type(view(screen, "xp_et_bind_identity_name"), "张三");
        type(view(screen, "xp_et_bind_identity_card"), "110105194912310021");
        click(view(screen, "xp_tv_bind_identity_confirm"));
        // This card number is refused with a toast and no loginSuccess is sent; the number typed
        // next is accepted.
        awaitToast("身份证号码无效");

        type(view(screen, "xp_et_bind_identity_card"), "11010519491231002X");
        click(view(screen, "xp_tv_bind_identity_confirm"));
        awaitCall("loginSuccess");
        assertTrue(lastCall(), lastCall().contains("identity_status=1"));
        // The server stores the new status, and the callback above reports it to the game.
        assertEquals(1, PlatformServer.account("player1").get("identity_status"));
        assertEquals("11010519491231002X", posted("user/identity").get("identity_no"));
    }

    @Test
    public void skippedStepsGoOnToTheGameAndAPhoneSnoozedIsNotAskedAgain() {
        PlatformServer.addAccount("player1", "secret1");
        PlatformServer.loginExtras.put("needbind", "1");
        PlatformServer.loginExtras.put("need_identity", "1");
        openLogin();
        logIn("player1", "secret1");
        waitUntil("identity asked", () -> view(screen, "xp_layout_login_bind_identity").getVisibility() == View.VISIBLE);
        // Skipping the identity step moves on to the bind-phone panel, because needbind was also
        // set.
        click(view(screen, "user_identity_jump"));
        assertEquals(View.VISIBLE, view(screen, "xp_layout_login_bind_phone").getVisibility());
        // "Remind" is pressed before "jump", so skipping the phone step is remembered for later
        // logins.
        click(view(screen, "xp_tv_bind_phone_remind"));
        click(view(screen, "xp_tv_bind_phone_jump"));
        awaitCall("loginSuccess");

        // needbind stays set, so the next login would ask for a phone unless the earlier snooze is
        // honoured.
        PlatformServer.loginExtras.remove("need_identity");
        openLogin();
        logIn("player1", "secret1");
        waitUntil("second login", () -> game.calls.size() == 2);
        // The bind-phone panel stays hidden even though the server still sends needbind.
        assertEquals(View.GONE, view(screen, "xp_layout_login_bind_phone").getVisibility());
    }
}
