// Stand-in for the Tencent GDT user-action (ad conversion) SDK (not served by any registry).
// Sends nothing: it records the calls in EVENTS.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GDTAction {
    /** "init <userActionSetId>", then each action as "<type>" or "<type> <params JSON>". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String event) {
        EVENTS.add(event);
        Log.d("GDTActionStandIn", event);
    }

    /**
     * appSecretKey is ignored and not recorded.
     */
    public static void init(Context context, String userActionSetId, String appSecretKey) {
        record("init " + userActionSetId);
    }

    public static void logAction(String actionType) {
        record(actionType);
    }

    public static void logAction(String actionType, JSONObject params) {
        record(actionType + " " + params);
    }
}
