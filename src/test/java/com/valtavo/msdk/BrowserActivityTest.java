package com.valtavo.msdk;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewClient;

import com.valtavo.msdk.ui.BrowserActivity;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.XiPuUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowserActivityTest extends BrowserTestBase {

    /**
     * The user-centre page on the local PlatformServer; the SDK builds its query.
     */
    private static final String CENTRE = PlatformServer.API + "usercenter/start_page";

    private void openCentre() {
        XiPuUtil.openUrl(game, CENTRE, true);
        open(started());
    }

    private Intent viewed() {
        // getNextStartedActivity consumes the intent, so successive viewed() calls check
        // successive launches in order.
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view;
    }

    @Test
    public void opensUrlWithCommonParametersAndToken() {
        loggedIn();
        openCentre();
        Uri url = Uri.parse(loaded());
        // A URL with no query gets a '?' before the added parameters.
        assertTrue(loaded(), loaded().startsWith(CENTRE + "?"));
        assertEquals(PlatformServer.tokenFor("player1"), url.getQueryParameter("accesstoken"));
        assertEquals("xp1001", url.getQueryParameter("app_id"));
        assertEquals("64", url.getQueryParameter("sdk_code"));
        assertEquals("android", url.getQueryParameter("platform"));
        assertEquals(ParamUtil.getChannel(), url.getQueryParameter("channel"));
        assertNull("the login's password stays out of later pages", url.getQueryParameter("password"));

        XiPuUtil.openUrl(game, CENTRE + "?force=1", false); // a query of its own; back may not close it
        open(started());
        // An existing query is kept first, and the SDK's parameters follow after '&'.
        assertTrue(loaded(), loaded().startsWith(CENTRE + "?force=1&"));
        assertEquals(PlatformServer.tokenFor("player1"), Uri.parse(loaded()).getQueryParameter("accesstoken"));
        browser.onBackPressed();
        assertFalse(browser.isFinishing());
    }

    @Test
    public void kwsdkLinksActInTheGame() {
        loggedIn();
        openCentre();
        // jump_url carries its target encoded in the url parameter; the SDK opens the target with
        // ACTION_VIEW instead of loading it.
        assertTrue(navigate("kwsdk://jump_url?url=" + Uri.encode(PlatformServer.API + "service")));
        assertEquals(PlatformServer.API + "service", viewed().getDataString());
        // An .apk link is also handed to an outside viewer.
        assertTrue(navigate("https://cdn.example/game.apk"));
        assertEquals("https://cdn.example/game.apk", viewed().getDataString());
        assertFalse(navigate(CENTRE)); // an ordinary page loads in the view
        // An unknown kwsdk host is still taken over, yet the browser stays open.
        assertTrue(navigate("kwsdk://no_such_host"));
        assertFalse(browser.isFinishing());

        navigate("kwsdk://close_window");
        assertTrue(browser.isFinishing());
        // Each identity host closes the page, so a fresh browser is opened for every host.
        for (String host : new String[]{"identity_unverified", "identity_kids", "identity_adult"}) {
            openCentre();
            navigate("kwsdk://" + host);
            assertTrue(host, browser.isFinishing());
        }
        // No host above queried an order, and game.calls still holds a single entry.
        assertEquals(0, PlatformServer.count("h5pay/query_order"));
        assertEquals(1, game.calls.size());

        openCentre();
        navigate("kwsdk://switch_account");
        assertTrue(browser.isFinishing());
        // switch_account arrives as the game's second call, and it also clears the started flag
        // and the saved role.
        assertEquals("changeAccount", game.calls.get(1));
        assertFalse(ParamUtil.isIsStart());
        assertNull(ParamUtil.getLoginRoleEntity());
    }

    @Test
    public void loadErrorShowsErrorPageAndRefreshRetries() {
        loggedIn();
        // An intent whose url extra is empty.
        open(new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("url", ""));
        assertEquals(ERROR_PAGE, loaded()); // an empty URL
        openCentre();
        String url = loaded();
        // A failing image alone does not replace the page; only the main-frame error below swaps
        // in ERROR_PAGE.
        loadFails(page, PlatformServer.API + "static/missing.png", false); // only an image: the page stays
        assertEquals(url, loaded());
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        assertEquals(ERROR_PAGE, loaded());
        // refresh_window reloads the URL that failed, not the error page.
        navigate("kwsdk://refresh_window");
        assertEquals(url, loaded());
    }
}
