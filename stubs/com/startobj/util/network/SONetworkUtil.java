// Stand-in for the com.startobj utility library (not served by any registry): network state from ConnectivityManager.
package com.startobj.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SONetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return false;
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            return true; // no ACCESS_NETWORK_STATE: let the request itself find out
        }
    }
}
