/*
 * Tests the floating menu ball. It appears only after login and sits at each of the six edge
 * positions. Its popup menu items start BrowserActivity with the player's token. After a drag it
 * settles at the nearest side edge, and after idle time it tucks half out of view. Dropped in the
 * middle of the screen it hides, also on a recreated game screen.
 */
package com.valtavo.msdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.valtavo.msdk.custom.view.MenuBallImageView;
import com.valtavo.msdk.ui.BrowserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BallMenuTest extends BallTestBase {

    private MenuBallImageView loggedInBall(int location) {
        startFullScreenGame();
        XiPuSDK.getInstance().showBallMenu(game, location);
        idle();
        // Requesting the ball before login shows nothing; it appears only after logIn.
        assertTrue("no ball before login", balls().isEmpty());
        logIn();
        return showBall(MenuBallImageView.class, location);
    }

    private static void drag(View ball, float toX, float toY) {
        // The drag starts at the ball's centre and passes through a midpoint, so the view sees
        // real moves between the down and up events.
        float x = ball.getLeft() + ball.getWidth() / 2f, y = ball.getTop() + ball.getHeight() / 2f;
        touch(ball, MotionEvent.ACTION_DOWN, x, y);
        touch(ball, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
        touch(ball, MotionEvent.ACTION_MOVE, toX, toY);
        touch(ball, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void ballShowsAtEachLocationAndItsMenuOpensTheItemsPage() {
        menuInLogin("usercenter/gift");
        int[] locations = {XiPuSDK.LEFT_TOP, XiPuSDK.LEFT_CENTER, XiPuSDK.LEFT_BOTTOM,
                XiPuSDK.RIGHT_TOP, XiPuSDK.RIGHT_CENTER, XiPuSDK.RIGHT_BOTTOM};
        MenuBallImageView ball = loggedInBall(locations[0]);
        for (int i = 0; i < locations.length; i++) {
            ball = showBall(MenuBallImageView.class, locations[i]);
            String where = "location " + locations[i];
            // The first three locations are left ones, flush with x 0; the rest end at the root's
            // right edge.
            if (i < 3) assertEquals(where, 0, ball.getLeft());
            else assertEquals(where, root.getWidth(), ball.getRight());
            // The index mod 3 picks top, centre or bottom; e.g. a root height of 1080 and a ball
            // of 120 give tops 0, 480 and 960.
            int[] tops = {0, (root.getHeight() - ball.getHeight()) / 2, root.getHeight() - ball.getHeight()};
            assertEquals(where, tops[i % 3], ball.getTop());
        }

        tap(ball);
        PopupWindow menu = ball.popupWindow;
        assertTrue(menu.isShowing());
        RadioGroup items = (RadioGroup) menu.getContentView();
        // The menu has two items: Account, then the gift item set up by menuInLogin.
        assertEquals(2, items.getChildCount());
        assertEquals("Account", ((TextView) items.getChildAt(0)).getText().toString());
        TextView gifts = (TextView) items.getChildAt(1);
        // The item's top drawable is replaced when Glide finishes loading the icon, so the test
        // waits for that.
        waitUntil("the item's icon loaded", () -> gifts.getCompoundDrawables()[1] instanceof GlideDrawable);
        click(items.getChildAt(1));
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(PlatformServer.API + "usercenter/gift", page.getStringExtra("url"));
        View web = ((ViewGroup) view(Robolectric.buildActivity(BrowserActivity.class, page).setup().get(), "xp_wv_browser")).getChildAt(0);
        // The browser's WebView is the first child of xp_wv_browser; its last loaded URL is parsed
        // to check the path and the token.
        Uri loaded = Uri.parse(shadowOf((android.webkit.WebView) web).getLastLoadedUrl());
        assertEquals("/v1/usercenter/gift", loaded.getPath());
        assertEquals(PlatformServer.tokenFor("player1"), loaded.getQueryParameter("accesstoken"));
        // Choosing an item closes the menu but leaves the ball visible.
        assertFalse(menu.isShowing());
        assertEquals(View.VISIBLE, ball.getVisibility());

        XiPuSDK.getInstance().hideBallMenu();
        idle();
        assertTrue(balls().isEmpty());
    }

    @Test
    public void draggedBallSettlesAtTheNearestEdgeAndLeavesFromTheMiddle() {
        MenuBallImageView ball = loggedInBall(XiPuSDK.RIGHT_TOP);
        int size = ball.getWidth();
        // Dropped at a quarter of the width and height, the ball is nearer the left edge, so it
        // snaps to x 0 and keeps the dropped centre height: top = height / 4 - size / 2.
        drag(ball, root.getWidth() / 4f, root.getHeight() / 4f);
        assertEquals(0, ball.getLeft());
        assertEquals(root.getHeight() / 4 - size / 2, ball.getTop());
        // A drag does not open the menu.
        assertNull(ball.popupWindow);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After 5 s of idle time the ball slides half past the edge, to left = -size / 2.
        assertEquals(-size / 2, ball.getLeft());

        // Dropping at the centre hides the ball's container and shows a toast.
        drag(ball, root.getWidth() / 2f, root.getHeight() / 2f);
        assertEquals(View.GONE, ((View) ball.getParent()).getVisibility());
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void ballLeavesFromTheMiddleOfARecreatedGameScreen() {
        startFullScreenGame();
        logIn();
        controller.pause().stop().destroy(); // the screen is rebuilt, e.g. on rotation
        // A collection run after the destroy, before the new screen is built, so the test does not
        // depend on the old screen still being in memory.
        System.gc();
        newGameScreen();
        MenuBallImageView ball = showBall(MenuBallImageView.class, XiPuSDK.LEFT_TOP);
        // Dropping at the centre of the rebuilt screen must hide the ball there too.
        drag(ball, root.getWidth() / 2f, root.getHeight() / 2f);
        assertEquals(View.GONE, ((View) ball.getParent()).getVisibility());
    }
}
