/*
 * Checks what XiPuSDK.logout does after a login that scheduled an all-day marquee for two showings
 * and with the menu ball shown. The ball is removed, changeAccount becomes the game's latest
 * callback, and the bar finishes its current scroll and then hides instead of starting its second
 * pass.
 */
package com.valtavo.msdk;

import android.view.View;

import com.valtavo.msdk.custom.view.MenuBallImageView;

import org.junit.Test;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LogoutTest extends InGameTestBase {

    @Test
    public void logoutHidesBallStopsMarqueeAndTellsGame() {
        marqueeInLogin(LocalDate.now(), LocalDate.now(), "00:00:00", "23:59:59", 2);
        loggedIn();
        XiPuSDK.getInstance().showBallMenu(game, XiPuSDK.RIGHT_CENTER);
        waitUntil("ball showing", () -> find(MenuBallImageView.class) != null);
        View bar = marqueeBar();

        XiPuSDK.getInstance().logout();
        idle();
        assertNull(find(MenuBallImageView.class));
        assertEquals("changeAccount", game.calls.get(game.calls.size() - 1));
        // The scroll already running still completes after logout; 2500 ms later the bar is gone,
        // although it was scheduled for two showings.
        scrollsToTheEnd(bar);
        play(2500);
        assertEquals(View.GONE, bar.getVisibility());
    }
}
