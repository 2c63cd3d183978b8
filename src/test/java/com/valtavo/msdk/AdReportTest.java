/*
 * Runs the login-and-pay flow against the stub platform server and checks the advertising reports
 * that follow. clearEvents empties the static EVENTS lists of AppLog, GameReportHelper and
 * GDTAction, and marks the server's order as reportable. switchesOn turns on the jrtt and tuia
 * manifest switches, reloads the config and enables the GDT report in the server config. The first
 * test expects init, register and purchase events plus register and trade logs sent over HTTPS.
 * The second test, without switchesOn, expects none of these.
 */
package com.valtavo.msdk;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.qq.gdt.action.GDTAction;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdReportTest extends BrowserTestBase {

    @Before
    public void clearEvents() {
        // The lists are static and outlive a single test, so they are cleared before each one to
        // keep earlier events out of the index-based assertions.
        AppLog.EVENTS.clear();
        GameReportHelper.EVENTS.clear();
        GDTAction.EVENTS.clear();
        // the server asks for every report: the user is new and reportable, the paid order too
        PlatformServer.orderExtras.put("is_report", 1);
        PlatformServer.orderExtras.put("is_ysdk_report", "1");
    }

    private void switchesOn() {
        Application app = RuntimeEnvironment.getApplication();
        // The installed package's meta-data is edited in place and then re-read by loadConfig;
        // without that reload the switches would keep the values read at start-up.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putBoolean("xp_use_jrtt", true);
        meta.putBoolean("xp_use_tuia", true);
        ParamUtil.loadConfig(app);
        // The GDT report switch comes from the server's config response, not from the manifest.
        PlatformServer.configExtras.put("ysdk_report", "1");
    }

    /** A returning player logs in again as a new reportable user (same valid token), then pays 600 and the order is paid. */
    private void newUserLoginAndPaidOrder() {
        loggedIn();
        Map<String, Object> user = new HashMap<>();
        user.put("openid", PlatformServer.account("player1").get("openid"));
        user.put("accesstoken", PlatformServer.tokenFor("player1"));
        user.put("sign", "0");
        user.put("times", "1");
        user.put("is_newuser", true);
        user.put("is_report", true);
        user.put("is_ysdk_report", "1");
        // The login response's userentity uses the same keys that UserModel reads, including
        // accesstoken and the three report flags.
        PlatformServer.loginExtras.put("userentity", user);
        // Cleared so that the calls recorded from here on belong to this second login only.
        game.calls.clear();
        loginThroughDialog("player1", "secret1");
        awaitCall("loginSuccess");
        Intent cashier = pay(600, "g-1");
        // The order is marked paid on the server before the cashier page opens, so the success
        // close that follows matches a paid order.
        PlatformServer.markPaid("g-1");
        open(cashier);
        // Simulates the cashier page navigating to the SDK's pay-success close URL.
        navigate("kwsdk://close_window_pay_success");
        awaitCall("paySuccess");
    }

    private PlatformServer.Request awaitRequest(String path) {
        waitUntil(path, () -> PlatformServer.last(path) != null);
        return PlatformServer.last(path);
    }

    @Test
    public void newUserAndPaidOrderReachAdReportsWhenSwitchedOn() {
        switchesOn();
        newUserLoginAndPaidOrder();
        String openid = (String) PlatformServer.account("player1").get("openid");
        assertEquals("init aid=10001 channel=demo", AppLog.EVENTS.get(0));
        assertEquals("register xipu true", GameReportHelper.EVENTS.get(0));
        // The middle of the purchase event is not checked; only its prefix and the trailing " true
        // 6" are.
        assertTrue(GameReportHelper.EVENTS.toString(), GameReportHelper.EVENTS.get(1).startsWith("purchase ") && GameReportHelper.EVENTS.get(1).endsWith(" true 6"));
        // GDT events must come in this order: app start, registration, then a purchase whose value
        // 600 is sent as a JSON string.
        assertEquals(Arrays.asList("START_APP", "REGISTER", "PURCHASE {\"value\":\"600\"}"), GDTAction.EVENTS);

        PlatformServer.Request jrtt = awaitRequest("jrtt/jrtt_register_log.php");
        assertEquals(openid, jrtt.get("open_id"));
        assertEquals("xpdemo", jrtt.get("jrtt_appname"));
        assertEquals("10001", jrtt.get("jrtt_aid"));
        assertEquals(openid, awaitRequest("gdt/gdt_register_log.php").get("open_id"));
        PlatformServer.Request trade = awaitRequest("jrtt/jrtt_trade_log.php");
        assertEquals(PlatformServer.lastOrderId(), trade.get("out_trade_no"));
        assertEquals(openid, trade.get("open_id"));
        assertTrue("the reports carry the player's ids, so they go over HTTPS", jrtt.secure && trade.secure
                && PlatformServer.last("gdt/gdt_register_log.php").secure);
        // The recharge report is sent asynchronously, and activation reports with subType 1 use
        // the same path, so the test waits for any request with subType 6 instead of reading the
        // last one.
        waitUntil("tuia recharge", () -> PlatformServer.requests("log/effect/v2").stream().anyMatch(r -> "6".equals(r.get("subType"))));
        assertEquals("tuiademo1001", PlatformServer.last("log/effect/v2").get("advertKey"));
    }

    @Test
    public void nothingIsReportedWhenSwitchedOff() {
        newUserLoginAndPaidOrder();
        // idle lets queued work finish, so a report sent late would still be counted before the
        // zero checks.
        idle();
        assertTrue(AppLog.EVENTS.stream().noneMatch(e -> e.startsWith("init")));
        assertTrue(GameReportHelper.EVENTS.isEmpty());
        assertTrue(GDTAction.EVENTS.isEmpty());
        for (String path : new String[]{"jrtt/jrtt_register_log.php", "gdt/gdt_register_log.php", "jrtt/jrtt_trade_log.php", "log/effect/v2"})
            assertEquals(path, 0, PlatformServer.count(path));
    }
}
