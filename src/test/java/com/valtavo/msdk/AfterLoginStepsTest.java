/*
 * Covers the steps between a successful login request and the game's loginSuccess callback. Extra
 * fields in the stub server's login response drive these steps. need_identity opens the real-name
 * dialog and needbind the bind-phone dialog. notification shows a notice whose type selects a text
 * dialog, an image screen or an HTML screen. The tests check that these steps run in that order
 * and that each must be finished or closed before the next. loginSuccess must reach the game
 * exactly once, at the end. The bind-phone prompt can be put off with remind-later.
 */
package com.valtavo.msdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.dialog.XiPuBindPhoneDialog;
import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.custom.dialog.XiPuIdentityDialog;
import com.valtavo.msdk.ui.ImageNotifyActivity;
import com.valtavo.msdk.ui.WebNotifyActivity;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AfterLoginStepsTest extends SdkTestBase {

    private static Map<String, Object> notice(String type) {
        // One notice map serves all three types: it sets can_close to 1 and carries both an image
        // and a url; Map.of makes it immutable.
        return Map.of("type", type, "title", "Notice", "content", "Server maintenance", "can_close", "1",
                "image", PlatformServer.BASE + "/static/notice.png", "url", PlatformServer.API + "notice");
    }

    @Test
    public void identityThenBindPhoneThenNoticeThenLoginSuccess() {
        String openid = PlatformServer.addAccount("player1", "secret1");
        PlatformServer.loginExtras.putAll(Map.of("need_identity", "1", "needbind", "1", "notification", notice("txt")));
        startGame();
        loginThroughDialog("player1", "secret1");

        Dialog identity = showing(XiPuIdentityDialog.class);
        // Confirming with empty fields is refused at once with the name-hint toast.
        click(view(identity, "xp_tv_bind_identity_confirm"));
        assertEquals(string("xp_hint_name"), ShadowToast.getTextOfLatestToast());
        type(view(identity, "xp_et_bind_identity_name"), "张三");
        type(view(identity, "xp_et_bind_identity_card"), "110105199003071230");
        click(view(identity, "xp_tv_bind_identity_confirm"));
        // The first card number is rejected with an invalid-card toast and the dialog stays open;
        // the accepted one differs only in its last digit.
        waitUntil("identity refused", () -> "身份证号码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(identity.isShowing());
        type(view(identity, "xp_et_bind_identity_card"), "110105199003071239");
        click(view(identity, "xp_tv_bind_identity_confirm"));

        // The bind-phone dialog opens only after the identity dialog has closed and the server has
        // recorded identity_status 1.
        Dialog bind = showing(XiPuBindPhoneDialog.class);
        assertFalse(identity.isShowing());
        assertEquals(1, PlatformServer.account("player1").get("identity_status"));
        assertEquals("张三", posted("user/identity").get("real_name"));
        type(view(bind, "xp_et_bind_phone"), "13800138000");
        click(view(bind, "xp_tv_bind_sendcode"));
        // The stub server keeps the code it sent, so the test reads it back.
        waitUntil("code sent", () -> PlatformServer.codeFor("13800138000") != null);
        type(view(bind, "xp_et_bind_code"), PlatformServer.codeFor("13800138000"));
        click(view(bind, "xp_tv_bind_phone_confirm"));

        Dialog notice = showing(XiPuDialog.class);
        assertEquals("13800138000", PlatformServer.account("player1").get("phone"));
        // The game has received no callback yet: the notice still holds back loginSuccess.
        assertTrue(game.calls.isEmpty());
        click(view(notice, "xp_btn_dialog_confirm"));
        // Confirming the text notice starts an Activity for the notice url, checked through the
        // intent's data string.
        Intent link = shadowOf(game).getNextStartedActivity();
        assertEquals(PlatformServer.API + "notice", link.getDataString());
        awaitCall("loginSuccess");
        // Exactly one call arrives, and it carries the openid and the updated identity_status.
        assertEquals(1, game.calls.size());
        assertTrue(game.calls.get(0), game.calls.get(0).contains("openid=" + openid));
        assertTrue(game.calls.get(0), game.calls.get(0).contains("identity_status=1"));
    }

    @Test
    public void remindMeLaterSkipsBindPhoneForAWeek() {
        PlatformServer.addAccount("player2", "secret2");
        PlatformServer.loginExtras.put("needbind", "1");
        startGame();
        loginThroughDialog("player2", "secret2");
        Dialog bind = showing(XiPuBindPhoneDialog.class);
        // Remind-later is ticked before skipping, which closes the dialog and lets the login
        // finish.
        click(view(bind, "xp_tv_bind_phone_remind"));
        click(view(bind, "xp_tv_bind_phone_jump"));
        awaitCall("loginSuccess");
        assertFalse(bind.isShowing());

        XiPuSDK.getInstance().logout();
        loginThroughDialog("player2", "secret2");
        // A second loginSuccess arriving with no clicks shows that no bind dialog held up this
        // login.
        waitUntil("second login", () -> game.calls.stream().filter(c -> c.startsWith("loginSuccess")).count() == 2);
        assertFalse(bind.isShowing());
    }

    @Test
    public void imageAndHtmlNoticesResumeLoginWhenClosed() {
        PlatformServer.addAccount("player3", "secret3");
        PlatformServer.loginExtras.put("notification", notice("img"));
        startGame();
        loginThroughDialog("player3", "secret3");
        // The image notice is a separate screen started for a result; the login continues only
        // after that result comes back.
        closeNotice(ImageNotifyActivity.class, XiPuConfigInfo.REQUESTCODE_IMAGENOTIFY);
        awaitCall("loginSuccess");

        XiPuSDK.getInstance().logout();
        // Changing the notification extra between logins switches the notice to the HTML screen.
        PlatformServer.loginExtras.put("notification", notice("html"));
        loginThroughDialog("player3", "secret3");
        closeNotice(WebNotifyActivity.class, XiPuConfigInfo.REQUESTCODE_WEBNOTIFY);
        waitUntil("second login", () -> game.calls.stream().filter(c -> c.startsWith("loginSuccess")).count() == 2);
    }

    /** Waits for the notice screen the game started for a result, closes it with its X and hands the result back. */
    private void closeNotice(Class<? extends Activity> screen, int requestCode) {
        // The notice screen is started asynchronously after login, so the test polls for it.
        waitUntil(screen.getSimpleName() + " started", () -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // Records the calls made so far; closing the notice by itself must not reach the game.
        String before = String.join("|", game.calls);
        Activity notice = Robolectric.buildActivity(screen, started.intent).setup().get();
        click(view(notice, "xp_notify_ib_close"));
        assertTrue(notice.isFinishing());
        assertEquals(before, String.join("|", game.calls));
        // The notice and the game are built as separate activities, so the notice's result code is
        // handed to the game by hand.
        shadowOf(game).receiveResult(started.intent, shadowOf(notice).getResultCode(), null);
        idle();
    }
}
