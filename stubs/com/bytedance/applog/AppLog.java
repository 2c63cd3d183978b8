// Stand-in for the ByteDance AppLog analytics SDK's entry point (not served by any registry).
// Sends nothing: it records the calls in EVENTS.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLog {
    /** "init aid=<aid> channel=<channel>", "resume <class>", "pause <class>", in call order. */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    private static ILogger sLogger;

    private static void record(String event) {
        EVENTS.add(event);
        Log.d("AppLogStandIn", event);
        if (sLogger != null) sLogger.log(event, null);
    }

    public static void init(Context context, InitConfig config) {
        sLogger = config.logger;
        record("init aid=" + config.aid + " channel=" + config.channel);
    }

    public static void onResume(Context context) {
        record("resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("pause " + context.getClass().getName());
    }
}
