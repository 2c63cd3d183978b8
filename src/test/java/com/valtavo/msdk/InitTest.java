/*
 * Checks SDK start-up as the demo activity drives it. An upgrade check comes first, and the config
 * is fetched into ParamUtil only after that check passes. The first test restarts the game after a
 * login to show that saved accounts come back and that a login asked for before setup finishes
 * still opens its dialog. The other tests cover a config without status_interval, a forced upgrade
 * offer that blocks init, and a failed upgrade check whose retry button asks again.
 */
package com.valtavo.msdk;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.custom.dialog.XiPuLoginDialog;
import com.valtavo.msdk.demo.DemoActivity;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InitTest extends SdkTestBase {

    @Test
    public void initLoadsSavedAccountsFetchesConfigAndOpensLoginAskedForEarly() throws Exception {
        loggedIn();
        // the player closes the game; a new process starts with nothing in memory
        finishGame();
        // Clears the server's log so the counts below cover only the new start.
        PlatformServer.clearRequests();

        // Only create runs here, so login is called while init is still under way.
        controller = Robolectric.buildActivity(DemoActivity.class).create();
        game = controller.get();
        XiPuSDK.getInstance().login(game); // before init is done
        controller.start().resume();
        // Any showing login dialog will do, as long as its user field holds the saved player1.
        waitUntil("login dialog with the saved account", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d ->
                d instanceof XiPuLoginDialog && d.isShowing()
                        && "player1".equals(((TextView) view(d, "xp_et_login_username")).getText().toString())));
        // Exactly one upgrade check per start, even with the early login.
        assertEquals(1, PlatformServer.count("app/upgrade"));
        assertEquals(PlatformServer.API + "user/heartbeat", ParamUtil.getConfigModel().getHeartbeat_url());
        // The config answer's heartbeat address and interval are stored as parsed.
        assertEquals(60, ParamUtil.getConfigModel().getStatusInterval());
    }

    @Test
    public void configWithoutStatusIntervalIsRejected() {
        // With status_interval null in the answer, no config model is kept and a failure toast
        // appears.
        PlatformServer.configExtras.put("status_interval", null);
        controller = Robolectric.buildActivity(DemoActivity.class).setup();
        // The prefix is the SDK's config-failure text, which is followed by the error.
        waitUntil("config answered", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("获取Config失败:"));
        assertNull(ParamUtil.getConfigModel());
    }

    @Test
    public void offeredUpgradeStopsInitAndItsButtonOpensTheDownload() {
        String url = PlatformServer.API + "download/game.apk";
        PlatformServer.upgradeOffer.put("title", "New version");
        PlatformServer.upgradeOffer.put("description", "Please update");
        PlatformServer.upgradeOffer.put("downloadUrl", url);
        controller = Robolectric.buildActivity(DemoActivity.class).setup();
        game = controller.get();
        Dialog dialog = showing(XiPuDialog.class);
        assertEquals("New version", ((TextView) view(dialog, "xp_tv_dialog_title")).getText().toString());
        assertEquals("Please update", ((TextView) view(dialog, "xp_tv_dialog_content")).getText().toString());
        // Neither back nor the button closes a forced update dialog.
        dialog.onBackPressed();
        // The button with the cancel id is the one that opens the download.
        click(view(dialog, "xp_btn_dialog_cancel"));
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(url), open.getData());
        assertTrue("a forced update cannot be closed", dialog.isShowing());
        // Init stops at the offer, so the config is never requested.
        assertEquals(0, PlatformServer.count("app/config"));
        assertNull(ParamUtil.getConfigModel());
    }

    @Test
    public void failedUpgradeCheckOffersRetryThatAsksAgain() {
        // With the server down, the upgrade check fails.
        PlatformServer.stop();
        controller = Robolectric.buildActivity(DemoActivity.class).setup();
        game = controller.get();
        Dialog retry = showing(XiPuDialog.class);
        assertEquals(string("xp_checkupgrade_failed"), ((TextView) view(retry, "xp_tv_dialog_content")).getText().toString());
        assertNull(ParamUtil.getConfigModel());

        // The server is restarted before the retry so that the second check succeeds.
        PlatformServer.start();
        click(view(retry, "xp_btn_dialog_cancel"));
        waitUntil("config fetched", () -> ParamUtil.getConfigModel() != null);
        // Only one app/upgrade request is counted, because the first one was made while the server
        // was stopped.
        assertEquals(1, PlatformServer.count("app/upgrade"));
        assertFalse(retry.isShowing());
    }
}
