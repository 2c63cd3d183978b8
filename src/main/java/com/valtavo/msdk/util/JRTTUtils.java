/*
 * Starts the AppLog analytics SDK with the aid and channel from ParamUtil, sends its log messages
 * to Logcat, and logs whether setup succeeded.
 */
package com.valtavo.msdk.util;

import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;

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
     * Any exception thrown while building the config or during AppLog.init is caught and logged,
     * so a failed setup does not stop the caller. The aid is converted to a String with
     * String.valueOf because InitConfig takes it as text.
     */
    public void initRangersAppLog(Context context) {
        Log.d("XiPuSDK_TAG", "initRangersAppLog()");
        try {
            InitConfig config = new InitConfig(String.valueOf(ParamUtil.getJrttAid()), ParamUtil.getJrttChannel());
            config.setUriConfig(0);
            // Only the message reaches Logcat under the JJTT tag; the Throwable argument is
            // dropped.
            config.setLogger(new ILogger() {
                @Override
                public void log(String s, Throwable throwable) {
                    Log.d("JJTT", s);
                }
            });
            config.setAutoStart(true);
            AppLog.init(context, config);
            Log.e("XiPuSDK_TAG", "今日头条 init success");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("XiPuSDK_TAG", "今日头条 init failed " + e.getMessage());
        }
    }

}
