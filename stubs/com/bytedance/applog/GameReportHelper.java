// Stand-in for the ByteDance AppLog game event helper (not served by any registry).
// Sends nothing: it records the events in EVENTS.
package com.bytedance.applog;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameReportHelper {
    /** "register <method> <success>", "purchase ...", "role_login <name> <success>", "create_role <name>", "level_up <level>". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String event) {
        EVENTS.add(event);
        Log.d("AppLogStandIn", event);
    }

    public static void onEventRegister(String method, boolean success) {
        record("register " + method + " " + success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel, String currency, boolean success, int amount) {
        record("purchase " + type + " " + name + " " + id + " " + num + " " + channel + " " + currency + " " + success + " " + amount);
    }

    public static void onEventLogin(String roleName, boolean success) {
        record("role_login " + roleName + " " + success);
    }

    public static void onEventCreateGameRole(String roleName) {
        record("create_role " + roleName);
    }

    public static void onEventUpdateLevel(int level) {
        record("level_up " + level);
    }
}
