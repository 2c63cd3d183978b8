/*
 * Calls createRole, loginRole and upgradeRole before any login and again with a role whose level
 * is empty, and expects each to be refused with its toast. Next it puts a request that has used up
 * its tries at the head of the SDK's request queue, reached through reflection. Finally it sends
 * one valid createRole: only that report may reach the server, and the spent role_login request
 * must never be sent.
 */
package com.valtavo.msdk;

import android.app.Activity;

import com.valtavo.msdk.model.RequestModel;
import com.valtavo.msdk.model.RoleModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import stubserver.PlatformServer;

import static org.junit.Assert.assertEquals;

/** Role reports are refused before login and for an incomplete role; a spent request leaves the queue. Own class: the SDK's request thread outlives a test. */
public class RoleReportRefusalTest extends BrowserTestBase {

    /**
     * Gives the three SDK methods, which share the (Activity, RoleModel) shape, one type, so one
     * loop can call them through method references.
     */
    private interface Report {
        void send(Activity activity, RoleModel role);
    }

    @SuppressWarnings("unchecked")
    private static List<RequestModel> spentRequests() throws Exception {
        // Reads the private static mRequestEntityList of BXiPuSDK, hence get(null). The returned
        // list is the queue object itself, so adding to it changes what the SDK's thread finds.
        Field queue = BXiPuSDK.class.getDeclaredField("mRequestEntityList");
        queue.setAccessible(true);
        return (List<RequestModel>) queue.get(null);
    }

    @Test
    public void noLoginOrIncompleteRoleIsRefused() throws Exception {
        XiPuSDK sdk = XiPuSDK.getInstance();
        Report[] reports = {sdk::createRole, sdk::loginRole, sdk::upgradeRole};
        String[] names = {"createRole", "loginRole", "upgradeRole"};
        startGame();
        for (Report report : reports) {
            // Reset on each turn so that the assertion reads this call's toast, not the one left
            // by the previous method.
            ShadowToast.reset();
            report.send(game, role);
            assertEquals(string("xp_tip_user_not_login"), ShadowToast.getTextOfLatestToast());
        }
        PlatformServer.addAccount("player1", "secret1");
        loginThroughDialog("player1", "secret1");
        awaitCall("loginSuccess");
        // The fifth argument, the role level, is empty. Each method refuses this with a toast
        // naming itself, such as createRole() RoleEntity parameter is not complete.
        RoleModel noLevel = new RoleModel("s1", "Server 1", "r1", "Hero", "", "0", "100");
        for (int i = 0; i < reports.length; i++) {
            reports[i].send(game, noLevel);
            assertEquals(names[i] + "() RoleEntity parameter is not complete", ShadowToast.getTextOfLatestToast());
        }
        // at the head of the queue, a request that has failed seven times and will not be retried
        spentRequests().add(0, new RequestModel(PlatformServer.API + "user/role_login", new HashMap<>(), "spent", 0L, 7));
        sdk.createRole(game, role); // queued behind anything the refused calls had sent
        waitUntil("create_role reported", () -> !PlatformServer.roles().isEmpty());
        assertEquals(1, PlatformServer.count("user/create_role"));
        // Neither the spent role_login request nor the refused calls may have reached the server.
        assertEquals(0, PlatformServer.count("user/role_login") + PlatformServer.count("user/role_upgrade"));
    }
}
