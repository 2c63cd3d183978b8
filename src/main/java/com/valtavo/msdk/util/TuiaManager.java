/*
 * Process-wide singleton whose only job is the activation report: tuiaActivate passes the caller's
 * Activity and the activation subtype to NetworkUtil.tuiaApi.
 */
package com.valtavo.msdk.util;

import android.app.Activity;

/**
 * 推啊效果上报
 */
public class TuiaManager {

    /**
     * 激活的上报类型。代码只给出充值为 "6"（NetworkUtil.tuiaApi），激活取 "1"
     */
    private static final String SUBTYPE_ACTIVATE = "1";

    private static final TuiaManager INSTANCE = new TuiaManager();

    private TuiaManager() {
    }

    public static TuiaManager getInstance() {
        return INSTANCE;
    }

    /**
     * 上报激活（未开启推啊时 tuiaApi 直接返回）
     */
    public void tuiaActivate(Activity activity) {
        NetworkUtil.getInstance().tuiaApi(activity, SUBTYPE_ACTIVATE);
    }
}
