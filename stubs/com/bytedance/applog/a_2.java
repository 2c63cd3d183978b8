// Stand-in for the ByteDance AppLog analytics SDK's entry point (not served by any registry; obfuscated name kept as the code calls it).
// Sends nothing: it records the calls in EVENTS.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class a_2 {
    /** "init aid=<aid> channel=<channel>", "resume <class>", "pause <class>", in call order. */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    private static g sLogger;

    private static void record(String event) {
        EVENTS.add(event);
        Log.d("AppLogStandIn", event);
        if (sLogger != null) sLogger.log(event, null);
    }

    /** init */
    public static void a(Context context, m config) {
        sLogger = config.logger;
        record("init aid=" + config.aid + " channel=" + config.channel);
    }

    /** onResume */
    public static void b(Context context) {
        record("resume " + context.getClass().getName());
    }

    /** onPause */
    public static void a(Context context) {
        record("pause " + context.getClass().getName());
    }
}
