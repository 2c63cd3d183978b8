/*
 * Sets up a logged-in full-screen game for floating-ball tests. startFullScreenGame registers
 * player1, builds the demo activity and waits for the config fetch; logIn must come after it
 * because it uses those same credentials. menuInLogin fills the login answer's extras, so it has
 * to run before logIn. balls and showBall read the SDK's views back out of the content root that
 * newGameScreen stores. tap and touch drive a ball with made-up touch events, idling after each
 * one so posted work runs.
 */
package com.valtavo.msdk;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valtavo.msdk.demo.DemoActivity;
import com.valtavo.msdk.util.ParamUtil;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;

/** A full-screen game (as games run) whose player has logged in, and its floating ball. */
abstract class BallTestBase extends SdkTestBase {

    protected ViewGroup root;

    /** The login answer's ball menu: two shown items with a hidden one between them; the last, with an icon, opens giftPath. */
    protected static void menuInLogin(String giftPath) {
        PlatformServer.loginExtras.put("center", List.of(
                Map.of("menu_name", "Account", "is_show", 1, "base_url", PlatformServer.API + "usercenter/start_page"),
                Map.of("menu_name", "Hidden", "is_show", 0, "base_url", PlatformServer.API + "usercenter/help"),
                Map.of("menu_name", "Gifts", "is_show", 1, "base_url", PlatformServer.API + giftPath,
                        "icon", PlatformServer.BASE + "/static/gift.png")));
    }

    protected void startFullScreenGame() {
        PlatformServer.addAccount("player1", "secret1");
        newGameScreen();
        // Later SDK calls depend on the config, and waiting here keeps them from racing the fetch.
        waitUntil("config fetched", () -> ParamUtil.getConfigModel() != null);
    }

    protected void newGameScreen() {
        controller = Robolectric.buildActivity(DemoActivity.class);
        // The theme is set on the built but not yet created activity, so it is in place before
        // setup creates the window.
        controller.get().setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        game = controller.setup().get();
        root = game.findViewById(android.R.id.content);
    }

    protected void logIn() {
        loginThroughDialog("player1", "secret1");
        awaitCall("loginSuccess");
    }

    /** The balls on the game screen (each sits in a container of its own, after the move tip). */
    protected List<View> balls() {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // A child counts as a ball holder when it has exactly two children: index 0 is the
            // move tip and index 1 is the ball. Children with any other count, such as the game's
            // own layout, are skipped.
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() == 2) out.add(((ViewGroup) child).getChildAt(1));
        }
        return out;
    }

    protected <T extends View> T showBall(Class<T> type, int location) {
        XiPuSDK.getInstance().showBallMenu(game, location);
        idle();
        List<View> balls = balls();
        // Exactly one ball must exist, so a call that added a second holder fails here.
        assertEquals(1, balls.size());
        return type.cast(balls.get(0));
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and metaState is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    protected static void tap(View ball) {
        // The press lands 5 px and the release 7 px past the ball's left and top edges, so the up
        // event follows a 2 px move.
        touch(ball, MotionEvent.ACTION_DOWN, ball.getLeft() + 5, ball.getTop() + 5);
        touch(ball, MotionEvent.ACTION_UP, ball.getLeft() + 7, ball.getTop() + 7);
    }
}
