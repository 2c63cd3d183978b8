/*
 * Checks the heartbeat that starts after login: its timing against the config's status_interval,
 * the parameters it sends, and how heartbeatExtras in its answer drive an anti-addiction alert. A
 * plain alert can be closed only by its cancel button. Once is_quit is set, the next alert's
 * button exits the game and clears ParamUtil's started flag. Both tests register player1 first and
 * log in through the dialog.
 */
package com.valtavo.msdk;

import android.app.Dialog;
import android.widget.TextView;

import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HeartbeatTest extends SdkTestBase {

    @Before
    public void loggedInPlayer() {
        PlatformServer.addAccount("player1", "secret1");
    }

    private static String message(Dialog dialog) {
        return ((TextView) view(dialog, "xp_tv_dialog_content")).getText().toString();
    }

    @Test
    public void heartbeatReachesServerAtTheConfigsInterval() throws Exception {
        // The value is in seconds, so beats should arrive about 2000 ms apart.
        PlatformServer.configExtras.put("status_interval", 2);
        startGame();
        // Gives any early heartbeat time to appear before checking that none was sent.
        Thread.sleep(300);
        assertEquals("no heartbeat before login", 0, PlatformServer.count("user/heartbeat"));
        loginThroughDialog("player1", "secret1");
        awaitCall("loginSuccess");
        // Waits up to 10 s for two beats.
        assertTrue(PlatformServer.await("user/heartbeat", 2, 10000));
        List<PlatformServer.Request> beats = PlatformServer.requests("user/heartbeat");
        assertEquals(PlatformServer.tokenFor("player1"), beats.get(0).get("accesstoken"));
        assertEquals("xp1001", beats.get(0).get("app_id"));
        long gap = beats.get(1).time - beats.get(0).time;
        // With a 2 s interval the gap must be at least 2000 ms and under 4000 ms: one late tick is
        // allowed, but not a whole skipped beat.
        assertTrue("gap " + gap, gap >= 2000 && gap < 4000);
    }

    @Test
    public void alertShowsAntiAddictionDialogAndIsQuitExitsTheGame() {
        PlatformServer.configExtras.put("status_interval", 1);
        PlatformServer.heartbeatExtras.put("alert_text", "Time to rest");
        startGame();
        loginThroughDialog("player1", "secret1");
        Dialog alert = showing(XiPuDialog.class);
        assertEquals("Time to rest", message(alert));
        // Back must not dismiss the alert.
        alert.onBackPressed();
        assertTrue(alert.isShowing());
        click(view(alert, "xp_btn_dialog_cancel"));
        assertFalse(alert.isShowing());
        assertFalse(game.calls.contains("exit"));

        // Changing the extras affects only later heartbeat answers, so the test waits for a dialog
        // that shows the new text.
        PlatformServer.heartbeatExtras.put("is_quit", 1);
        PlatformServer.heartbeatExtras.put("alert_text", "Playing time is over");
        // The latest dialog is polled because a later beat shows the quit alert as a new dialog.
        waitUntil("quit alert", () -> ShadowDialog.getLatestDialog().isShowing()
                && "Playing time is over".equals(message(ShadowDialog.getLatestDialog())));
        click(view(ShadowDialog.getLatestDialog(), "xp_btn_dialog_cancel"));
        assertTrue(game.calls.toString(), game.calls.contains("exit"));
        assertFalse(ParamUtil.isIsStart());
    }
}
