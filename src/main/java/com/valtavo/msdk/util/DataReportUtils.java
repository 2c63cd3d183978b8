/*
 * Reports a completed user registration to two ad-attribution SDKs, GDTAction and
 * GameReportHelper, and sends a copy of each event to the backend through NetworkUtil. Each
 * register method first fires the SDK event, then builds a string map from ParamUtil values (app
 * id, channel, user openid, device ids) and posts it with XiPuUtil.mActivity as the context.
 * ParamUtil's user model must already be set, because getOpenid is called on it without a null
 * check.
 */
package com.valtavo.msdk.util;

import android.content.Context;
import android.util.Log;

import com.bytedance.applog.GameReportHelper;
import com.qq.gdt.action.GDTAction;

import java.util.HashMap;

public class DataReportUtils {
    public static DataReportUtils instance;

    /**
     * Creates the shared instance on first use, checking again inside the class lock so that only
     * one caller constructs it.
     */
    public static DataReportUtils getInstance() {
        if (instance == null) {
            synchronized (DataReportUtils.class) {
                if (instance == null) {
                    instance = new DataReportUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Logs START_APP and then REGISTER, in that order, for every registration. The context
     * argument is used only to read device parameters; the report itself goes through
     * XiPuUtil.mActivity.
     */
    public void gdtRegister(Context context) {
        GDTAction.logAction("START_APP");
        GDTAction.logAction("REGISTER");
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", ParamUtil.getAppID());
        params.put("channel", ParamUtil.getChannel());
        params.put("open_id", ParamUtil.getUserModel().getOpenid());
        // getCommonParams is called once for each key, so the imei and android_id values come from
        // two separate calls.
        params.put("imei", ParamUtil.getCommonParams(context).get("imei"));
        params.put("androidid", ParamUtil.getCommonParams(context).get("android_id"));
        params.put("oaid", ParamUtil.getOaid());
        NetworkUtil.getInstance().reportGDT(XiPuUtil.mActivity, params);
        Log.d("XiPuSDK_TAG", "GDT REGISTER & START_APP");
    }

    public void jrttRegister(Context context) {
        GameReportHelper.onEventRegister("xipu", true);
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", ParamUtil.getAppID());
        params.put("channel", ParamUtil.getChannel());
        params.put("open_id", ParamUtil.getUserModel().getOpenid());
        params.put("imei", ParamUtil.getCommonParams(context).get("imei"));
        params.put("jrtt_appname", ParamUtil.getJrttAppName());
        params.put("jrtt_channel", ParamUtil.getJrttChannel());
        // Appending an empty string turns the aid into text whatever its type, so a value of 123
        // is sent as "123".
        params.put("jrtt_aid", ParamUtil.getJrttAid() + "");
        NetworkUtil.getInstance().reportJrtt(XiPuUtil.mActivity, params, "https://report.example/jrtt/jrtt_register_log.php");
        Log.d("XiPuSDK_TAG", "JRTT REGISTER");
    }

}
