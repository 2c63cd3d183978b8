/*
 * Checks the identity-verification timer that runs during play. loginAfterPlaying seeds the
 * per-account play counter in SPUtil before logging in, so a test starts a second or two from the
 * hour mark instead of waiting a whole hour. With show_identity set and the account unverified,
 * the browser opens the forced identity page once. With the entry hidden or identity_status 1,
 * nothing opens.
 */
package com.valtavo.msdk;

import android.content.Intent;

import com.valtavo.msdk.ui.BrowserActivity;
import com.valtavo.msdk.util.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class IdentityTimerTest extends InGameTestBase {

    /** Logs in after the account has already played {@code seconds} (the SDK's per-account play counter). */
    private void loginAfterPlaying(String username, int seconds) {
        String openid = PlatformServer.addAccount(username, "secret1");
        // A second login in the same test reuses the running game.
        if (game == null) startGame();
        // The key is xp_show_identity_ plus the account's openid, so each account keeps its own
        // count.
        SPUtil.getInstance().put("xp_show_identity_" + openid, seconds);
        loginThroughDialog(username, "secret1");
        awaitCall("loginSuccess");
    }

    @Test
    public void anHourOfUnverifiedPlayOpensForcedIdentityPage() {
        PlatformServer.loginExtras.put("show_identity", "1");
        // 3598 s seeds the count two seconds short of 3600.
        loginAfterPlaying("player1", 3598);
        waitUntil("identity page", () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(PlatformServer.API + "usercenter/identity?force=1", page.getStringExtra("url"));

        // Builds the started page and keeps playing; launches are cleared after 1.5 s, and the
        // next 2 s must start nothing, so the page opens only once.
        Robolectric.buildActivity(BrowserActivity.class, page).setup();
        play(1500);
        shadowOf(game).clearNextStartedActivities();
        play(2000);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void noTimerWhenVerifiedOrEntryHidden() {
        PlatformServer.loginExtras.put("show_identity", "0");
        // The count is already at 3600 s, yet with the entry hidden no page opens.
        loginAfterPlaying("player1", 3600);
        play(2000);
        assertNull(shadowOf(game).getNextStartedActivity());

        // Logging out stops the first account's jobs before the second account logs in.
        XiPuSDK.getInstance().logout();
        PlatformServer.loginExtras.putAll(Map.of("show_identity", "1", "identity_status", "1"));
        loginAfterPlaying("player2", 3600);
        play(2000);
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
