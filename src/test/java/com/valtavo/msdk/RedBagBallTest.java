/*
 * Drives the red-bag menu ball end to end under Robolectric. openMenu turns the manifest flag on,
 * reloads the config, starts the game, logs in and taps the ball. It leaves the menu dialog in the
 * shared field menu, which page(), follow() and certificateError() all read, so every test calls
 * openMenu before them. The tests check the menu list and the URLs its web view loads, what the
 * page client does with switch-account, change-password and bind-phone links, how page and image
 * load errors differ, and that each certificate prompt answers only its own load.
 */
package com.valtavo.msdk;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavo.msdk.custom.dialog.XiPuBindPhoneDialog;
import com.valtavo.msdk.custom.dialog.XiPuChangePawDialog;
import com.valtavo.msdk.custom.dialog.XiPuRedNavigateDialog;
import com.valtavo.msdk.custom.view.MenuRedBagBall;
import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RedBagBallTest extends BallTestBase {

    /**
     * Set by openMenu only; the helpers below look the web view up inside it, so they fail on a
     * null dialog if a test has not opened the menu first.
     */
    private Dialog menu;

    /** The red-bag version switched on, the player logged in, the ball tapped: the menu dialog. */
    private Dialog openMenu() {
        Application app = RuntimeEnvironment.getApplication();
        // The flag is written into the app's manifest meta-data first and loadConfig runs after
        // it, so that the load which follows sees the red-bag version switched on.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("xp_use_redbag_version", true);
        ParamUtil.loadConfig(app);
        startFullScreenGame();
        logIn();
        tap(showBall(MenuRedBagBall.class, XiPuSDK.RIGHT_CENTER));
        return menu = showing(XiPuRedNavigateDialog.class);
    }

    /** The page's web view (the X5 view runs on the system one here). */
    private android.webkit.WebView page() {
        // The named view is a container whose first child is the web view; the cast holds only
        // while the system WebView is what sits there.
        return (android.webkit.WebView) ((ViewGroup) view(menu, "xp_navigate_webview")).getChildAt(0);
    }

    /** The user follows a link on the menu's page. */
    private void follow(String url) {
        android.webkit.WebView web = page();
        // Calls the page's WebViewClient directly, as a tapped link would, then idles the main
        // looper so a dialog or callback it posted is in place before the test looks.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle();
    }

    @Test
    public void menuListsTheItemsAndShowsTheirPagesAndSwitchAccountLeaves() {
        // Registered before openMenu so that the menu built at login carries it: the test then
        // expects two rows, the second labelled Gifts and loading /v1/usercenter/gift with tab=1.
        menuInLogin("usercenter/gift?tab=1");
        openMenu();
        ListView list = (ListView) view(menu, "xp_listView");
        assertEquals(2, list.getAdapter().getCount());
        // The first load is the start page, opened with the logged-in player's token and the app
        // id xp1001 as query parameters.
        Uri first = Uri.parse(shadowOf(page()).getLastLoadedUrl());
        assertEquals("/v1/usercenter/start_page", first.getPath());
        assertEquals(PlatformServer.tokenFor("player1"), first.getQueryParameter("accesstoken"));
        assertEquals("xp1001", first.getQueryParameter("app_id"));

        // Row 1 is the second item. Its label is found through the id that xp_tv has in the
        // dialog, and the click goes to the row's first child rather than to the row itself.
        View gifts = list.getChildAt(1);
        assertEquals("Gifts", ((TextView) gifts.findViewById(view(menu, "xp_tv").getId())).getText().toString());
        click(((ViewGroup) gifts).getChildAt(0));
        Uri second = Uri.parse(shadowOf(page()).getLastLoadedUrl());
        assertEquals("/v1/usercenter/gift", second.getPath());
        assertEquals("1", second.getQueryParameter("tab"));

        follow("kwsdk://switch_account");
        awaitCall("changeAccount");
        assertFalse(menu.isShowing());
        assertTrue(balls().isEmpty());
    }

    /** The page meets a certificate error: the SDK asks, the user answers yes or no. */
    private void certificateError(List<String> answers, String load, boolean yes) {
        android.webkit.WebView web = page();
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override public void proceed() { answers.add(load + " proceed"); }
            @Override public void cancel() { answers.add(load + " cancel"); }
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("api", "stand-in", "20260101", "20280101"), PlatformServer.API));
        idle();
        // yes presses the positive button, which the test expects to proceed; no presses the
        // negative one, which it expects to cancel.
        click(showing(AlertDialog.class).getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE));
    }

    @Test
    public void failedImageKeepsThePageAndEachCertificateAnswerGoesToItsOwnLoad() {
        openMenu();
        String url = shadowOf(page()).getLastLoadedUrl();
        // A failing sub-resource (mainFrame false) must leave the loaded URL unchanged, while the
        // same failure for the page itself (mainFrame true) switches the view to ERROR_PAGE.
        loadFails(page(), PlatformServer.API + "static/missing.png", false);
        assertEquals(url, shadowOf(page()).getLastLoadedUrl());
        loadFails(page(), url, true);
        assertEquals(ERROR_PAGE, shadowOf(page()).getLastLoadedUrl());

        // Two prompts in a row: if the second button reached the first handler, the list would not
        // read first cancel then second proceed.
        List<String> answers = new ArrayList<>();
        certificateError(answers, "first", false);
        certificateError(answers, "second", true);
        assertEquals(Arrays.asList("first cancel", "second proceed"), answers);
    }

    @Test
    public void changePasswordPageChangesItOnTheServer() {
        openMenu();
        // The link carries the token in its query; following it must open the change-password
        // dialog and hide the menu.
        follow(PlatformServer.API + "usercenter/modify_password?accesstoken=" + PlatformServer.tokenFor("player1"));
        Dialog change = showing(XiPuChangePawDialog.class);
        assertFalse(menu.isShowing());

        // First attempt: the new password and its confirmation differ (secret2 against secret3).
        // The dialog refuses it locally with a toast, and no request reaches
        // red/usercenter/modify_password.
        type(view(change, "xp_old_paw"), "secret1");
        type(view(change, "xp_et_new_paw"), "secret2");
        type(view(change, "xp_ed_sure_new_paw"), "secret3");
        click(view(change, "xp_tv_confirm_change_paw"));
        assertEquals(string("xp_tip_new_password_inconsistent"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, PlatformServer.count("red/usercenter/modify_password"));

        // Second attempt: the new fields now match, because xp_et_new_paw still holds secret2, but
        // the old password is wrong. The refusal toast is awaited and the dialog must stay open.
        type(view(change, "xp_old_paw"), "wrong1");
        type(view(change, "xp_ed_sure_new_paw"), "secret2");
        click(view(change, "xp_tv_confirm_change_paw"));
        waitUntil("refused", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(change.isShowing());

        // Third attempt, with the right old password. The change must reach the server account,
        // the posted body and the last saved login entry. It then ends like switch-account: the
        // changeAccount callback, the dialog closed and no balls.
        type(view(change, "xp_old_paw"), "secret1");
        click(view(change, "xp_tv_confirm_change_paw"));
        awaitCall("changeAccount");
        assertEquals("secret2", PlatformServer.account("player1").get("password"));
        assertEquals("secret2", posted("red/usercenter/modify_password").get("new_password"));
        List<UserModel> saved = ParamUtil.getUserModelList();
        assertEquals("secret2", saved.get(saved.size() - 1).getPassword());
        assertFalse(change.isShowing());
        assertTrue(balls().isEmpty());
    }

    @Test
    public void bindPhonePageBindsThePhone() {
        openMenu();
        // The verify_identity link must open the bind-phone dialog with xp_tv_bind_phone_jump
        // hidden (GONE).
        follow(PlatformServer.API + "usercenter/verify_identity");
        Dialog bind = showing(XiPuBindPhoneDialog.class);
        assertEquals(View.GONE, view(bind, "xp_tv_bind_phone_jump").getVisibility());
        type(view(bind, "xp_et_bind_phone"), "13800138000");
        click(view(bind, "xp_tv_bind_sendcode"));
        // The code is sent asynchronously and is read back from the server, so it can be typed
        // only once codeFor stops returning null.
        waitUntil("code sent", () -> PlatformServer.codeFor("13800138000") != null);
        type(view(bind, "xp_et_bind_code"), PlatformServer.codeFor("13800138000"));
        click(view(bind, "xp_tv_bind_phone_confirm"));
        waitUntil("bound", () -> !bind.isShowing());
        // The binding must land both in the server's account and in the SDK's cached user model.
        assertEquals("13800138000", PlatformServer.account("player1").get("phone"));
        assertEquals("13800138000", ParamUtil.getUserModel().getPhone());
    }
}
