// Stand-in for the com.startobj utility library (not served by any registry): device facts from the Android APIs.
// Phone identifiers are read only when READ_PHONE_STATE is granted (else ""); no outside look-up is made.
package com.startobj.util.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

public class SODeviceUtils {
    private static final SODeviceUtils INSTANCE = new SODeviceUtils();

    public static SODeviceUtils getInstance() {
        return INSTANCE;
    }

    /** The device's own first non-loopback address (IPv4 preferred), or "" when it has none. */
    public String getIp3() {
        String v6 = "";
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) continue;
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a.isLoopbackAddress() || a.isLinkLocalAddress()) continue;
                    if (a instanceof Inet4Address) return a.getHostAddress();
                    if (v6.isEmpty()) v6 = a.getHostAddress();
                }
            }
        } catch (Exception ignored) {
        }
        return v6;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public SODeviceEntity acquireDeviceInfo(Context context) {
        SODeviceEntity e = new SODeviceEntity();
        e.manufacturer = s(Build.MANUFACTURER);
        e.model = s(Build.MODEL);
        e.osVersionName = "Android " + s(Build.VERSION.RELEASE);
        e.osVersionCode = String.valueOf(Build.VERSION.SDK_INT);
        e.packageName = context.getPackageName();
        e.androidID = s(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        e.macAddress = macAddress();
        e.network = network(context);
        e.screen = screen(context);
        e.kid = kid(context);
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            e.versionName = s(pi.versionName);
            e.versionCode = pi.versionCode;
        } catch (Exception ignored) {
        }
        if (granted(context, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try { e.serial = s(Build.getSerial()); } catch (Exception ignored) { }
            if (tm != null) {
                try { e.imei1 = s(tm.getImei(0)); } catch (Exception ignored) { }
                try { e.imei2 = s(tm.getImei(1)); } catch (Exception ignored) { }
                try { e.meid1 = s(tm.getMeid(0)); } catch (Exception ignored) { }
                try { e.meid2 = s(tm.getMeid(1)); } catch (Exception ignored) { }
                try { e.phone = s(tm.getLine1Number()); } catch (Exception ignored) { }
            }
        }
        e.location = location(context);
        return e;
    }

    private static String s(String v) {
        return v == null ? "" : v;
    }

    private static boolean granted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static String macAddress() {
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null) return "";
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception ex) {
            return "";
        }
    }

    private static String network(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) return "none";
            if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) return "mobile";
            return info.getTypeName() == null ? "other" : info.getTypeName().toLowerCase();
        } catch (Exception ex) {
            return "";
        }
    }

    private static String screen(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null && wm.getDefaultDisplay() != null) wm.getDefaultDisplay().getRealMetrics(dm);
        else dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /** A random id made once and kept in the library's own preferences. */
    private static String kid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("so_device", Context.MODE_PRIVATE);
        String kid = sp.getString("kid", "");
        if (kid.isEmpty()) {
            kid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("kid", kid).apply();
        }
        return kid;
    }

    @SuppressLint("MissingPermission")
    private static String location(Context context) {
        if (!granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                && !granted(context, Manifest.permission.ACCESS_FINE_LOCATION)) return "";
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null) return l.getLatitude() + "," + l.getLongitude();
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
