// Stand-in for the com.startobj utility library (not served by any registry): logcat lines, written only when enabled.
package com.startobj.util.log;

import android.util.Log;

public class SOLogUtil {
    public static boolean mDebug = false;

    public static void d(String tag, String msg, boolean enabled) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg, boolean enabled) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, boolean enabled) {
        if (enabled) Log.e(tag, String.valueOf(msg));
    }
}
