/*
 * Supplies the GDT action-set id and secret key from the app's manifest meta-data. Both public
 * getters delegate to getMetaData, which reads the ApplicationInfo bundle again on every call and
 * returns the value as a trimmed string. When the key is absent or the lookup throws, it logs an
 * error and returns an empty string.
 */
package com.valtavo.msdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 广点通参数，读取清单 meta-data（xp_gdt_action_set_id、xp_gdt_app_secret_key）
 */
public class GDTUtils {

    private static final String KEY_ACTION_SET_ID = "xp_gdt_action_set_id";
    private static final String KEY_APP_SECRET_KEY = "xp_gdt_app_secret_key";

    /**
     * 数据源ID（user_action_set_id）
     */
    public static String getUserActionSetID(Context context) {
        return getMetaData(context, KEY_ACTION_SET_ID);
    }

    /**
     * 数据源密钥（secret_key）
     */
    public static String getAppSecretKey(Context context) {
        return getMetaData(context, KEY_APP_SECRET_KEY);
    }

    /**
     * 读取 meta-data；纯数字的值会被存成数字，这里统一转为字符串，缺省为空串
     */
    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                Object value = appInfo.metaData.get(key);
                if (value != null) {
                    // String.valueOf accepts any stored type; a numeric entry such as 12345 held
                    // as an Integer comes back as "12345".
                    return String.valueOf(value).trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached both when the key is missing and after an exception, so the log line appears in
        // either case.
        Log.e("XiPuSDK_TAG", "此信息未配置[广点通:" + key + "]");
        return "";
    }
}
