package com.valtavo.msdk.util;

import android.content.Context;
import android.util.Log;

import com.bytedance.applog.a_2;
import com.bytedance.applog.g;
import com.bytedance.applog.m;

public class JRTTUtils {
    private static JRTTUtils instance;

    public static JRTTUtils getInstance() {
        if (instance == null) {
            synchronized (JRTTUtils.class) {
                if (instance == null) {
                    instance = new JRTTUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the log config from the Jrtt aid, as a string, and the channel, then hands it over
     * with the context. Any exception is printed and swallowed, so callers cannot tell the init
     * failed.
     */
    public void initRangersAppLog(Context context) {
        Log.d("XiPuSDK_TAG", "initRangersAppLog()");
        try {
            m appLog = new m(String.valueOf(ParamUtil.getJrttAid()), ParamUtil.getJrttChannel());
            appLog.a(0);
            // Library log lines are forwarded to logcat under the tag "JJTT".
            appLog.a(new g() {
                @Override
                public void log(String s, Throwable throwable) {
                    Log.d("JJTT", s);
                }
            });
            appLog.a(true);
            a_2.a(context, appLog);
            Log.e("XiPuSDK_TAG", "今日头条 init success");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("XiPuSDK_TAG", "今日头条 init failed " + e.getMessage());
        }
    }

}
