/*
 * Sends eight role reports in one burst, in pairs for two roles, including a repeat of
 * createRole(role) and of upgradeRole(mage). The server must get exactly six: each event once per
 * role, in call order, each with its own fields. A later upgrade of r1 with level 2 must still go
 * out as a seventh report.
 */
package com.valtavo.msdk;

import com.valtavo.msdk.model.RoleModel;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;

/** Own class: the SDK's request thread outlives a test and would send a later test's reports twice. */
public class RoleReportTest extends BrowserTestBase {

    /**
     * The second role, interleaved with role so that a report mixing up the two roles' fields
     * fails assertReport.
     */
    private final RoleModel mage = new RoleModel("s2", "Server 2", "r2", "Mage", "5", "1", "200");

    /**
     * Waits until at least atLeast reports of that event have arrived. It then returns the whole
     * list in arrival order, not only that event's reports.
     */
    private List<Map<String, String>> reported(String event, int atLeast) {
        waitUntil(event + " reported", () -> PlatformServer.roles().stream().filter(r -> r.get("event").equals(event)).count() >= atLeast);
        return PlatformServer.roles();
    }

    /**
     * Compares every field the server recorded with the role's getters; username is always
     * player1, the account that loggedIn creates.
     */
    private static void assertReport(String event, RoleModel expected, Map<String, String> r) {
        assertEquals(event, r.get("event"));
        assertEquals("player1", r.get("username"));
        assertEquals(expected.getServerid(), r.get("server_id"));
        assertEquals(expected.getServername(), r.get("server_name"));
        assertEquals(expected.getRoleid(), r.get("role_id"));
        assertEquals(expected.getRolename(), r.get("role_name"));
        assertEquals(expected.getRolelevel(), r.get("role_level"));
        assertEquals(expected.getViplevel(), r.get("vip_level"));
        assertEquals(expected.getRemainder(), r.get("remainder"));
    }

    @Test
    public void twoRolesReportedBackToBackArriveEachWithItsOwnFieldsAndRepeatsAreSentOnce() {
        loggedIn();
        XiPuSDK sdk = XiPuSDK.getInstance();
        sdk.createRole(game, role);
        sdk.createRole(game, mage);
        sdk.createRole(game, role);
        sdk.upgradeRole(game, role);
        sdk.upgradeRole(game, mage);
        sdk.upgradeRole(game, mage);
        sdk.loginRole(game, role);
        sdk.loginRole(game, mage);
        // Once the second role_login is in, every earlier report has landed, so the size of 6 also
        // shows that both repeats were dropped.
        List<Map<String, String>> roles = reported("role_login", 2); // the queue sends in order
        assertEquals(6, roles.size());
        String[] events = {"create_role", "role_upgrade", "role_login"};
        for (int i = 0; i < roles.size(); i++) {
            // Index i gives event i / 2 and the role by parity: 0 create role, 1 create mage, 2
            // upgrade role, 3 upgrade mage, 4 login role, 5 login mage.
            assertReport(events[i / 2], i % 2 == 0 ? role : mage, roles.get(i));
        }
        RoleModel levelled = new RoleModel("s1", "Server 1", "r1", "Hero", "2", "0", "100");
        sdk.upgradeRole(game, levelled);
        // Index 6 is the seventh report: the level-2 upgrade must arrive after the six above.
        assertReport("role_upgrade", levelled, reported("role_upgrade", 3).get(6));
    }
}
