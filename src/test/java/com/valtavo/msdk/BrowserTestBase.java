/*
 * Helpers for tests of the SDK's browser activity. pay and started go through the game screen and
 * return the intent it launched, and open builds that intent into a BrowserActivity. open also
 * unwraps the page's WebView so that loaded and navigate can work on Robolectric's shadow of it.
 * link fetches a served page over HTTP to find the kwsdk link a test should follow. browser and
 * page are replaced on every open, so they always refer to the latest browser.
 */
package com.valtavo.msdk;

import android.content.Intent;
import android.webkit.WebView;

import com.valtavo.msdk.model.RoleModel;
import com.valtavo.msdk.ui.BrowserActivity;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A logged-in game and the SDK's in-app browser, whose X5 view falls back to a system WebView here. */
abstract class BrowserTestBase extends SdkTestBase {

    /**
     * A single fixed role that all pay calls in a test share.
     */
    protected final RoleModel role = new RoleModel("s1", "Server 1", "r1", "Hero", "1", "0", "100");
    protected BrowserActivity browser;
    protected WebView page;

    /** The activity the game screen started next, once it has started one. */
    protected Intent started() {
        // Polls until an intent is queued, then takes it off the queue, so the next call waits for
        // the next launch.
        waitUntil("an activity started", () -> shadowOf(game).peekNextStartedActivity() != null);
        return shadowOf(game).getNextStartedActivity();
    }

    /** The game pays; returns the intent that opens the cashier. */
    protected Intent pay(int amount, String orderId) {
        XiPuSDK.getInstance().pay(game, role, amount, orderId);
        return started();
    }

    protected BrowserActivity open(Intent intent) {
        browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // The layout's xp_wv_browser is a wrapper view; getView returns the WebView whose shadow
        // records loads and holds the client.
        page = (WebView) ((com.tencent.smtt.sdk.WebView) view(browser, "xp_wv_browser")).getView();
        return browser;
    }

    protected String loaded() {
        return shadowOf(page).getLastLoadedUrl();
    }

    /** The page navigates to url; true when the SDK took the navigation over. */
    protected boolean navigate(String url) {
        boolean taken = shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        // Idling runs whatever the client posted to the main looper before the test looks at the
        // effects.
        idle();
        return taken;
    }

    /** The link the served page holds for that kwsdk host. */
    protected static String link(String url, String host) throws Exception {
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("href=\"(kwsdk://" + host + "\\?[^\"]*)\"").matcher(html);
        assertTrue(host + " link in " + html, m.find());
        return m.group(1);
    }
}
