package com.valtavo.msdk;

import com.valtavo.msdk.model.RoleModel;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;

/** Own class: the SDK's request thread outlives a test and would send a later test's reports twice. */
public class RoleReportTest extends BrowserTestBase {

    private List<Map<String, String>> reported(String event, int atLeast) {
        waitUntil(event + " reported", () -> PlatformServer.roles().stream().filter(r -> r.get("event").equals(event)).count() >= atLeast);
        return PlatformServer.roles();
    }

    @Test
    public void roleReportsReachServerAndRepeatsAreSentOnce() {
        loggedIn();
        XiPuSDK sdk = XiPuSDK.getInstance();
        sdk.createRole(game, role);
        sdk.createRole(game, role);
        sdk.upgradeRole(game, role);
        sdk.upgradeRole(game, role);
        sdk.loginRole(game, role);
        sdk.loginRole(game, role);
        List<Map<String, String>> roles = reported("role_login", 2); // the queue sends in order
        assertEquals(4, roles.size());
        assertEquals("create_role", roles.get(0).get("event"));
        assertEquals("role_upgrade", roles.get(1).get("event"));
        for (Map<String, String> r : roles) {
            assertEquals("player1", r.get("username"));
            assertEquals("s1", r.get("server_id"));
            assertEquals("Server 1", r.get("server_name"));
            assertEquals("r1", r.get("role_id"));
            assertEquals("Hero", r.get("role_name"));
            assertEquals("1", r.get("role_level"));
            assertEquals("0", r.get("vip_level"));
            assertEquals("100", r.get("remainder"));
        }
        sdk.upgradeRole(game, new RoleModel("s1", "Server 1", "r1", "Hero", "2", "0", "100"));
        assertEquals("2", reported("role_upgrade", 2).get(4).get("role_level"));
    }
}
