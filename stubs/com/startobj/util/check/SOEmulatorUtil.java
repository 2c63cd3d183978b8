// Stand-in for the com.startobj utility library (not served by any registry): emulator detection from Build fields.
package com.startobj.util.check;

import android.content.Context;
import android.os.Build;

public class SOEmulatorUtil {

    public static boolean isEmulator(Context context) {
        String fingerprint = String.valueOf(Build.FINGERPRINT).toLowerCase();
        String model = String.valueOf(Build.MODEL).toLowerCase();
        String product = String.valueOf(Build.PRODUCT).toLowerCase();
        String hardware = String.valueOf(Build.HARDWARE).toLowerCase();
        return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown") || fingerprint.contains("emulator")
                || fingerprint.contains("robolectric")
                || model.contains("google_sdk") || model.contains("emulator") || model.contains("android sdk built for")
                || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                || (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"))
                || product.contains("sdk") || product.contains("emulator") || product.contains("simulator")
                || hardware.equals("goldfish") || hardware.equals("ranchu") || hardware.contains("vbox");
    }
}
