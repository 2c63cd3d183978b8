/*
 * Checks that a device is activated only once. The first start posts device/activate with the
 * configured app id and channel and stores the channel the server returns. After a restart that
 * reloads the stored values, the upgrade request carries that channel and a device id of D
 * followed by 15 hex digits, and no second activation is sent.
 */
package com.valtavo.msdk;

import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActivationTest extends SdkTestBase {

    @Test
    public void deviceIsActivatedOnceAndKeepsTheServersChannelAndDeviceId() throws Exception {
        PlatformServer.activateChannel = "ch7";
        startGame();
        assertTrue(PlatformServer.await("device/activate", 1, 10000));
        PlatformServer.Request activate = PlatformServer.last("device/activate");
        assertEquals("xp1001", activate.get("app_id"));
        assertEquals("demo", activate.get("channel"));
        waitUntil("channel stored", () -> "ch7".equals(ParamUtil.getChannel()));

        // the game is closed and started again: a new process reads the stored values
        finishGame();
        ParamUtil.loadConfig(RuntimeEnvironment.getApplication());
        startGame();
        PlatformServer.Request upgrade = PlatformServer.last("app/upgrade");
        assertEquals("ch7", upgrade.get("channel"));
        assertTrue(upgrade.get("device_id"), upgrade.get("device_id").matches("D[0-9A-F]{15}"));
        // The pause gives any late second activation request time to arrive before the count is
        // checked.
        Thread.sleep(500);
        assertEquals(1, PlatformServer.count("device/activate"));
    }
}
