// Stand-in for the ByteDance AppLog game event helper (not served by any registry; obfuscated name kept as the code calls it).
// Sends nothing: it records the events in EVENTS.
package com.bytedance.applog;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class b_2 {
    /** "register <method> <success>", "purchase ...", "role_login <name> <success>", "create_role <name>", "level_up <level>". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String event) {
        EVENTS.add(event);
        Log.d("AppLogStandIn", event);
    }

    /** register */
    public static void b(String method, boolean success) {
        record("register " + method + " " + success);
    }

    /** purchase */
    public static void a(String type, String name, String id, int num, String channel, String currency, boolean success, int amount) {
        record("purchase " + type + " " + name + " " + id + " " + num + " " + channel + " " + currency + " " + success + " " + amount);
    }

    /** role login */
    public static void a(String roleName, boolean success) {
        record("role_login " + roleName + " " + success);
    }

    /** create role */
    public static void a(String roleName) {
        record("create_role " + roleName);
    }

    /** role level-up */
    public static void a(int level) {
        record("level_up " + level);
    }
}
