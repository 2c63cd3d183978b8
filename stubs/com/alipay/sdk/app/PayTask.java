// Stand-in for the Alipay payment SDK (not served by any registry): no payment is made; every pay is answered
// as cancelled by the user (resultStatus 6001). The order strings are recorded in EVENTS.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PayTask {
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    private static final String CANCELLED = "resultStatus={6001};result={};memo={user cancelled}";

    public PayTask(Activity activity) {
    }

    /**
     * This returns at once and ignores showLoading, whereas the real pay blocks while the payment
     * screen runs.
     */
    public String pay(String orderInfo, boolean showLoading) {
        EVENTS.add(orderInfo);
        Log.d("AlipayStandIn", "pay " + orderInfo + " -> " + CANCELLED);
        return CANCELLED;
    }
}
