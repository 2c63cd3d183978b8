package com.valtavo.msdk;

import android.app.Dialog;

import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginDialogTest extends SdkTestBase {

    @Test
    public void accountLogsInAndGameGetsIdentity() {
        String openid = PlatformServer.addAccount("player1", "secret1");
        startGame();
        Dialog login = loginThroughDialog("player1", "secret1");
        awaitCall("loginSuccess");
        String call = game.calls.get(game.calls.size() - 1);
        assertTrue(call, call.contains("openid=" + openid));
        assertTrue(call, call.contains("is_newuser="));
        assertTrue(call, call.contains("sign="));
        assertTrue(call, call.contains("timestamp="));
        assertTrue(call, call.contains("identity_status="));
        assertFalse(login.isShowing());
        assertEquals("player1", ParamUtil.getUserModelList().get(0).getUsername());
    }

    @Test
    public void wrongPasswordIsRefused() {
        PlatformServer.addAccount("player1", "secret1");
        startGame();
        Dialog login = loginThroughDialog("player1", "wrong");
        waitUntil("login answered", () -> PlatformServer.count("user/login") == 1 && ShadowToast.getLatestToast() != null);
        assertTrue(login.isShowing());
        assertTrue(game.calls.isEmpty());
    }
}
