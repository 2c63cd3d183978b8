/*
 * Tests the announcement marquee shown after login. It checks that MarqueeModel keeps its fields
 * through a Parcel, that the bar scrolls its scheduled number of times, that closing or tapping it
 * hides it for the session, and that nothing shows outside the scheduled dates or hours. Each test
 * starts with fresh preferences, a running game and a player1 account, and schedules the
 * announcement with marqueeInLogin before logging in.
 */
package com.valtavo.msdk;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;

import com.valtavo.msdk.custom.view.MarqueeTextView;
import com.valtavo.msdk.model.MarqueeModel;
import com.valtavo.msdk.util.SPUtil;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.time.LocalDate;

import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MarqueeTest extends InGameTestBase {

    private static final LocalDate TODAY = LocalDate.now();

    @Before
    public void freshPreferences() throws Exception {
        // a new process: the SDK's preferences singleton reads this test's app (the day's play count starts at 0)
        Field instance = SPUtil.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Setting the static field to null makes the next SPUtil use build a new instance for this
        // test's application.
        instance.set(null, null);
        PlatformServer.addAccount("player1", "secret1");
        startGame();
    }

    private void login() {
        loginThroughDialog("player1", "secret1");
        awaitCall("loginSuccess");
    }

    @Test
    public void announcementKeepsItsOpenStateThroughAParcel() {
        MarqueeModel model = new MarqueeModel();
        model.setIs_open(true);
        model.setContent("Double rewards tonight");
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        // The read position is rewound to the start; otherwise createFromParcel would read from
        // where writing ended.
        parcel.setDataPosition(0);
        MarqueeModel copy = MarqueeModel.CREATOR.createFromParcel(parcel);
        assertTrue(copy.isIs_open());
        assertEquals("Double rewards tonight", copy.getContent());
    }

    @Test
    public void marqueeScrollsItsDailyTimesThenStops() {
        // A window from yesterday to tomorrow, all day, with 2 showings: the bar should scroll
        // through twice and then hide.
        marqueeInLogin(TODAY.minusDays(1), TODAY.plusDays(1), "00:00:00", "23:59:59", 2);
        login();
        View bar = marqueeBar();
        assertEquals("Double rewards tonight", find(MarqueeTextView.class).getText().toString());
        assertTrue(scrollsToTheEnd(bar));
        // marqueeBar is fetched again for the second pass; the first reference is then checked to
        // be hidden after the last pass.
        assertTrue(scrollsToTheEnd(marqueeBar()));
        play(2500);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void closeHidesForTheSessionAndALaterLoginShowsItsOwnTextAndLink() {
        marqueeInLogin(TODAY, TODAY, "00:00:00", "23:59:59", 5, "Server maintenance tonight", PlatformServer.API + "notice?id=7");
        login();
        View bar = marqueeBar();
        assertEquals("Server maintenance tonight", find(MarqueeTextView.class).getText().toString());
        // Child 2 of the text's parent is the close control: clicking it hides the bar, it stays
        // hidden through 2000 ms of play, and no activity is opened.
        click(((ViewGroup) find(MarqueeTextView.class).getParent()).getChildAt(2));
        assertEquals(View.GONE, bar.getVisibility());
        play(2000);
        assertEquals(View.GONE, bar.getVisibility());
        assertNull(shadowOf(game).getNextStartedActivity());

        XiPuSDK.getInstance().logout();
        // A new schedule before the next login gives its own text and link, so the close above
        // lasted only for that session.
        marqueeInLogin(TODAY, TODAY, "00:00:00", "23:59:59", 5, "Lucky draw today", PlatformServer.API + "notice?id=8");
        login();
        bar = marqueeBar();
        assertEquals("Lucky draw today", find(MarqueeTextView.class).getText().toString());
        click(find(MarqueeTextView.class));
        // Tapping the text opens the scheduled link with ACTION_VIEW and also hides the bar.
        Intent link = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(PlatformServer.API + "notice?id=8", link.getDataString());
        assertEquals(View.GONE, bar.getVisibility());
        play(2000);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void noMarqueeOutsideItsDatesOrHours() {
        // The date range ended yesterday, so no marquee appears today.
        marqueeInLogin(TODAY.minusDays(3), TODAY.minusDays(1), "00:00:00", "23:59:59", 5);
        login();
        play(2000);
        assertNull(find(MarqueeTextView.class));

        XiPuSDK.getInstance().logout();
        // The daily hours end one second after midnight, so the current time is outside them
        // unless the test runs in that first second.
        marqueeInLogin(TODAY, TODAY, "00:00:00", "00:00:01", 5);
        login();
        play(2000);
        assertNull(find(MarqueeTextView.class));
    }
}
