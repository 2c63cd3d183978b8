// Stand-in for the UnionPay payment SDK (not served by any registry): no wallet is installed and no payment is
// made; the calls are logged and recorded in EVENTS.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UPPayAssistEx {
    /** "startPay <tn> <mode>", "installUPPayPlugin". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String event) {
        EVENTS.add(event);
        Log.d("UnionPayStandIn", event);
    }

    public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        record("startPay " + tn + " " + mode);
    }

    public static boolean checkWalletInstalled(Context context) {
        return false;
    }

    public static void installUPPayPlugin(Context context) {
        record("installUPPayPlugin");
    }
}
