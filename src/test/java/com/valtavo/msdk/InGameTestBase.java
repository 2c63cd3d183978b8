/*
 * Shared helpers for tests that watch the SDK's in-game jobs. marqueeInLogin puts an announcement
 * into the login answer before login. marqueeBar then finds the bar by walking the game's window,
 * and scrollsToTheEnd advances the main looper's clock until the bar hides. play lets real seconds
 * pass for jobs that count wall time. After each test, logout stops those jobs so they do not
 * carry into the next test.
 */
package com.valtavo.msdk;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.valtavo.msdk.custom.view.MarqueeTextView;

import org.junit.After;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Finds the SDK's views on the game screen and builds the marquee a login answer carries. */
abstract class InGameTestBase extends SdkTestBase {

    /** The login answer carries a marquee shown from..to, daily between start and end (HH:mm:ss), circleTimes a day, back to back. */
    protected static void marqueeInLogin(LocalDate from, LocalDate to, String start, String end, int circleTimes) {
        // Uses a default announcement text and link.
        marqueeInLogin(from, to, start, end, circleTimes, "Double rewards tonight", PlatformServer.API + "notice");
    }

    /** The same, with the announcement's own text and link. */
    protected static void marqueeInLogin(LocalDate from, LocalDate to, String start, String end, int circleTimes, String text, String link) {
        // Dates go out as yyyy-MM-dd through LocalDate.toString, and interval 0 puts the runs back
        // to back.
        PlatformServer.loginExtras.put("game_announce_config", List.of(Map.of("start_date", from.toString(),
                "end_date", to.toString(), "start_time", start, "end_time", end, "circle_times", circleTimes,
                "interval", 0, "distance_x", 80, "distance_y", 10, "content", text, "link", link)));
    }

    /** The first view of that type on the game screen, or null. */
    protected <T extends View> T find(Class<T> type) {
        return find(game.getWindow().getDecorView(), type);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The search is depth-first in child order and checks a view before its children, so the
        // first match in the tree wins.
        if (type.isInstance(view)) return type.cast(view);
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The marquee bar (the text's row's parent), once it shows. */
    protected View marqueeBar() {
        waitUntil("marquee showing", () -> {
            MarqueeTextView text = find(MarqueeTextView.class);
            // The bar is the text's grandparent. The text can exist while the bar is still hidden,
            // so the wait is on the bar's visibility.
            return text != null && ((View) text.getParent().getParent()).getVisibility() == View.VISIBLE;
        });
        return (View) find(MarqueeTextView.class).getParent().getParent();
    }

    /** Runs the main looper's clock until the bar hides again; true if the text moved meanwhile. */
    protected boolean scrollsToTheEnd(View bar) {
        MarqueeTextView text = find(MarqueeTextView.class);
        boolean moved = false;
        // Runs at most 600 steps of 50 ms, which is 30 s of looper time, and stops as soon as the
        // bar leaves VISIBLE.
        for (int i = 0; i < 600 && bar.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Any nonzero scroll during the run counts as movement, even if the scroll returns to
            // 0 later.
            moved |= text.getScrollX() != 0;
        }
        // Fails if 30 s ran out with the bar still showing, or if the bar became INVISIBLE rather
        // than GONE.
        assertEquals(View.GONE, bar.getVisibility());
        return moved;
    }

    /** Real time passes (the marquee and identity jobs count in seconds) while the main looper runs. */
    protected static void play(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Polls instead of sleeping; for example, play(2000) returns once 2000 ms of wall time
        // have gone by.
        waitUntil(millis + " ms of play", () -> System.currentTimeMillis() >= end);
    }

    @After
    public void stopJobs() {
        XiPuSDK.getInstance().logout();
    }
}
