/*
 * Checks that a second game screen in the same process runs the SDK init again and sends the
 * heartbeat and the role report once each. A second sender left over from the first screen would
 * show up as a doubled count. The first screen is logged in until a heartbeat arrives, closed
 * through the exit dialog and destroyed, and then a new screen logs in and reports a role.
 */
package com.valtavo.msdk;

import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.model.RoleModel;

import org.junit.Test;

import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Android keeps the process when the game's last screen closes: the next start makes a new game screen, and the SDK singleton stays. */
public class ReopenedGameTest extends SdkTestBase {

    @Test
    public void newGameScreenInitsAgainAndSendsHeartbeatAndRoleReportOnceEach() throws Exception {
        // Config extras must be in place before loggedIn starts the game, so that its config fetch
        // carries them.
        PlatformServer.configExtras.put("status_interval", 60);
        PlatformServer.configExtras.put("quit_config", "");
        loggedIn();
        assertTrue(PlatformServer.await("user/heartbeat", 1, 10000));
        XiPuSDK.getInstance().exitShow();
        // Confirms the exit dialog before destroying the screen, as a player quitting would.
        click(view(showing(XiPuDialog.class), "xp_btn_dialog_confirm"));
        // Only the screen goes; the XiPuSDK singleton and ParamUtil state stay, because
        // finishGame's reset runs only after the test.
        controller.pause().stop().destroy();
        // From here on, the server's counts hold only the second screen's traffic.
        PlatformServer.clearRequests();

        startGame();
        // app/upgrade being hit shows init ran again. startGame's own wait passes at once, since
        // the config from the first screen is still set.
        waitUntil("init ran again", () -> PlatformServer.count("app/upgrade") == 1);
        loginThroughDialog("player1", "secret1");
        awaitCall("loginSuccess");
        XiPuSDK.getInstance().createRole(game, new RoleModel("s2", "Server 2", "r2", "Mage", "5", "1", "200"));
        assertTrue(PlatformServer.await("user/heartbeat", 1, 10000));
        assertTrue(PlatformServer.await("user/create_role", 1, 10000));
        Thread.sleep(2500); // a thread of the first screen would have taken the queue by now
        // Had a first-screen thread also taken the queue, these counts would read 2.
        assertEquals(1, PlatformServer.count("user/create_role"));
        assertEquals(1, PlatformServer.count("user/heartbeat"));
    }
}
