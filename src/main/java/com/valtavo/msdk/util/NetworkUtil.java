/*
 * Wraps the SDK's server calls behind one shared instance. Each method builds a parameter map,
 * usually ParamUtil's common parameters plus the app ID, and sends a GET through SOHttpConnection.
 * The reply is handled in an SOCommonCallBack whose onSuccess unpacks the body with SOJsonMapper
 * and reads the payload from index 1. Results reach callers through callbacks, Handler messages, a
 * started activity or values stored in ParamUtil. obtainConfig stores the ConfigModel that
 * makePayOrder and sendGDTPayInfo later read, and queryPayOrder passes a confirmed payment on to
 * the ad-report methods.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.GameReportHelper;
import com.qq.gdt.action.GDTAction;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.http.SOCallBack;
import com.startobj.util.http.SOHttpConnection;
import com.startobj.util.http.SOJsonMapper;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.http.SOServertReturnErrorException;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.network.SONetworkUtil;
import com.startobj.util.toast.SOToastUtil;
import com.tencent.smtt.sdk.WebView;
import com.valtavo.msdk.callback.XiPuRandomAccountCallback;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.model.QuitModel;
import com.valtavo.msdk.model.UpgradeModel;
import com.valtavo.msdk.ui.BrowserActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {

    /**
     * Shared instance created on the first getInstance call; it is public, so other code can read
     * or replace it directly.
     */
    public static NetworkUtil instance;

    public NetworkUtil() {
    }

    public static NetworkUtil getInstance() {
        if (instance == null) {
            synchronized (NetworkUtil.class) {
                // The second null check inside the lock stops a thread that was waiting on the
                // lock from creating another instance after the first thread has already set it.
                if (instance == null) {
                    instance = new NetworkUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 获取随机账号
     *
     * @param activity            上下文
     * @param randomAccountCallback 回调
     */
    public void createRandomAccount(final Activity activity, final XiPuRandomAccountCallback randomAccountCallback) {
        // When offline, this shows a toast and returns without calling either callback method, so
        // the caller gets no result at all.
        if (!SONetworkUtil.isNetworkAvailable(activity)) {
            SOToastUtil.showShort(SOCommonUtil.S(activity, "hc_tip_network"));
            return;
        }
        // The progress dialog shown here is cancelled in onFinished.
        XiPuUtil.showProgress(activity, false, 0);
        HashMap<String, String> hashMap = new HashMap<>();
        // Copies the common parameters into a fresh map before adding app_id, so the map returned
        // by getCommonParams is not changed here.
        hashMap.putAll(ParamUtil.getCommonParams(activity));
        hashMap.put("app_id", ParamUtil.getAppID());
        SOHttpConnection.get(activity, new SORequestParams(XiPuConfigInfo.CREATE_RANDOM_ACCOUNT, hashMap), new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // fromJson splits the reply and element 1 holds the JSON payload read below;
                    // any parsing failure lands in the catch block.
                    String[] strArr = SOJsonMapper.fromJson(result);
                    JSONObject jOb = new JSONObject(strArr[1]);
                    Log.d("XiPuSDK_TAG", "随机账号:" + jOb.optString("username"));
                    // Both keys must be present; otherwise the reply counts as a failure and is
                    // reported with the generic server-error string.
                    if (jOb.has("username") && jOb.has("password")) {
                        String username = TextUtils.isEmpty(jOb.get("username").toString()) ? "" : jOb.get("username").toString();
                        String password = TextUtils.isEmpty(jOb.get("password").toString()) ? "" : jOb.get("password").toString();
                        randomAccountCallback.onSuccess(username, password);
                    } else {
                        randomAccountCallback.onFailed(SOCommonUtil.S(activity, "hc_tip_server_error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("XiPuSDK_TAG", "随机账号json解析异常: ");
                    // A server-returned error shows its own message, and any other exception, such
                    // as malformed JSON, shows the generic server-error text; either way the
                    // callback receives the raw exception message.
                    SOToastUtil.showShort(e instanceof SOServertReturnErrorException ? e.getMessage() : SOCommonUtil.S(activity, "hc_tip_server_error"));
                    randomAccountCallback.onFailed(e.getMessage());
                }
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                // Transport errors and status-code errors both show a toast and pass the exception
                // message to onFailed.
                SOToastUtil.showShort("createRandomAccount onHttpError: " + ex.getMessage());
                randomAccountCallback.onFailed(ex.getMessage());
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                SOToastUtil.showShort("createRandomAccount onCodeError: " + ex.getMessage());
                randomAccountCallback.onFailed(ex.getMessage());
            }

            @Override
            public void onFinished() {
                XiPuUtil.cancelProgress();
            }
        });
    }


    /**
     * 获取图片
     *
     * @param url url
     * @return Bitmap
     */
    public Bitmap getHttpBitmap(String url) {
        // Runs synchronously on the calling thread, so it must be called off the Android main
        // thread, which rejects network I/O; any exception is printed and swallowed, and null is
        // returned.
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
            HttpURLConnection conn = null;
            if (url.contains("http")) {
                conn = (HttpURLConnection) myFileUrl.openConnection();
            } else if (url.contains("https")) {
                conn = (HttpsURLConnection) myFileUrl.openConnection();
            }
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            InputStream inputStream = conn.getInputStream();
            // The whole response is copied into memory in 1024-byte chunks, so all the image bytes
            // are held at once before decoding.
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            byte[] data = outStream.toByteArray();
            outStream.close();
            inputStream.close();
            // decodeByteArray returns null when the bytes are not a decodable image, and the
            // caller cannot tell that apart from a network failure.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 下单
     *
     * @param activity    上下文
     * @param paramsMap 参数
     */
    public void makePayOrder(final Activity activity, final HashMap<String, String> paramsMap) {
        // paramsMap is sent to the order endpoint as is, with no common parameters and no network
        // check added, so the caller must supply every field.
        XiPuUtil.showProgress(activity, false, 0);
        SOHttpConnection.get(activity, new SORequestParams(XiPuConfigInfo.MAKE_ORDER_URL, paramsMap), new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String[] strArr = SOJsonMapper.fromJson(result);
                    // The payload must exist and must not be empty or the literal text null;
                    // otherwise the reply is ignored and the user gets no message.
                    if (strArr.length != 0 && !TextUtils.isEmpty(strArr[1]) && !"null".equals(strArr[1])) {
                        JSONObject jOb = new XPJSONObject(strArr[1]);

                        // Without out_trade_no nothing happens. With it, BrowserActivity opens
                        // with the order number, the pay URL from the stored config if
                        // obtainConfig has already stored one, and the original parameters as a
                        // serializable HashMap extra.
                        if (jOb.has("out_trade_no")) {
                            String out_trade_no = jOb.getString("out_trade_no");
                            Intent intent = new Intent(activity, BrowserActivity.class);
                            intent.putExtra("out_trade_no", out_trade_no);
                            if (ParamUtil.getConfigModel() != null) {
                                intent.putExtra("url", ParamUtil.getConfigModel().getPay_url());
                            }
                            intent.putExtra("paramsMap", paramsMap);
                            activity.startActivity(intent);
                        }

                    }
                } catch (Exception ex) {
                    // JSON errors are logged and their message is shown when present; no payment
                    // callback is fired from this method.
                    SOLogUtil.e("XiPuSDK_TAG", "makePayOrder onJsonAnalysisError : " + ex.getMessage(), true);
                    if (!TextUtils.isEmpty(ex.getMessage())) {
                        SOToastUtil.showShort(ex.getMessage());
                    }
                }
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                SOLogUtil.e("XiPuSDK_TAG", "makePayOrder onHttpError : " + ex.getMessage(), true);
                // Error toasts put the exception message in parentheses after the localized
                // server-error text.
                SOToastUtil.showShort(SOCommonUtil.S(activity, "xp_tip_server_error") + "(" + ex.getMessage() + ")");

            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                SOLogUtil.e("XiPuSDK_TAG", "makePayOrder onCodeError : " + ex.getMessage(), true);
                SOToastUtil.showShort(SOCommonUtil.S(activity, "xp_tip_server_error") + "(" + ex.getMessage() + ")");

            }

            @Override
            public void onFinished() {
                XiPuUtil.cancelProgress();
            }
        });

    }

    /**
     * 获取app配置
     *
     * @param activity 上下文
     * @param handler  handler
     */
    public void obtainConfig(final Activity activity, final Handler handler) { // 获取app配置
        // Unlike createRandomAccount, app_id is added straight into the map returned by
        // getCommonParams, and no progress dialog is shown.
        HashMap<String, String> hashMap = ParamUtil.getCommonParams(activity);
        hashMap.put("app_id", ParamUtil.getAppID());
        SOHttpConnection.get(activity, new SORequestParams(XiPuConfigInfo.APPCONFIG_URL, hashMap), new SOCallBack.SOCommonCallBack<String>() {

            @Override
            public void onHttpError(final Throwable ex, boolean isOnCallback) {
                SOLogUtil.d("XiPuSDK_TAG", ex.toString(), ParamUtil.isDebug);
                SOToastUtil.showShort("获取ConfigHttpError:" + ex.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Log.d("XiPuSDK_TAG", "obtainConfig onSuccess: " + result);

                    String[] strArr = SOJsonMapper.fromJson(result);
                    SOLogUtil.i("XiPuSDK_TAG", strArr.toString(), ParamUtil.isDebug);
                    // Only a non-empty result array is parsed; an empty one leaves the previously
                    // stored config unchanged.
                    if (strArr.length != 0) {
                        XPJSONObject object = new XPJSONObject(strArr[1]);
                        ConfigModel model = new ConfigModel();
                        XPJSONObject quitObject;
                        String quitConfig;
                        model.setPassword_url(object.getStringDef("password_url"));
                        model.setAgreement_url(object.getStringDef("agreement_url"));
                        model.setPay_url(object.getStringDef("pay_url"));
                        model.setUse_randname(object.getStringDef("use_randname"));
                        model.setRandname_prefix(object.getStringDef("randname_prefix"));
                        model.setBroadcast(object.getStringDef("broadcast"));
                        model.setSuggest_url(object.getCompareStringDef("show_suggest", "suggest_url", "1"));
                        model.setHelp_url(object.getCompareStringDef("show_help", "help_url", "1"));
                        model.setIdentity_url(object.getStringDef("identity_url"));
                        model.setHeartbeat_url(object.getStringDef("heartbeat_url"));
                        // getInt throws when status_interval is missing or not numeric. That
                        // aborts the whole parse before setConfigModel runs, so a partly filled
                        // model is never stored.
                        model.setStatusInterval(object.getInt("status_interval"));
                        model.setService_url(object.getStringDef("service_url"));
                        model.setAgreement_content(object.getStringDef("agreement"));
                        // quit_config arrives as a nested JSON string. When present it is parsed
                        // into a QuitModel from its image and url fields; when empty the quit
                        // model is set to null.
                        quitConfig = object.getStringDef("quit_config");
                        model.setForce_identity_url(object.getStringDef("force_identity_url"));
                        if (!TextUtils.isEmpty(quitConfig)) {
                            quitObject = new XPJSONObject(quitConfig);
                            QuitModel quitModel = new QuitModel(quitObject.getStringDef("image"), quitObject.getStringDef("url"));
                            model.setQuitModel(quitModel);
                        } else {
                            model.setQuitModel(null);
                        }
                        // is_init_GDT is set only when ysdk_report exists, and an empty value
                        // becomes 0; sendGDTPayInfo requires it to be 1.
                        if (object.has("ysdk_report")) {
                            String is_init_GDT = object.getStringDef("ysdk_report");
                            model.setIs_init_GDT(TextUtils.isEmpty(is_init_GDT) ? "0" : is_init_GDT);
                        }
                        //将数据存储到 ConfigModel
                        ParamUtil.setConfigModel(model);
                    }
                } catch (Exception e) {
                    SOLogUtil.d("XiPuSDK_TAG", e.toString(), ParamUtil.isDebug);
                    SOToastUtil.showShort("获取Config失败:" + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                SOLogUtil.d("XiPuSDK_TAG", ex.toString(), ParamUtil.isDebug);
                SOToastUtil.showShort("获取ConfigCodeError:" + ex.getMessage());
            }

            @Override
            public void onFinished() {

                // Message 4005 is sent from onFinished rather than onSuccess, so the handler is
                // signalled whether or not a new config was stored; a null handler is skipped.
                if (handler != null) {
                    handler.sendEmptyMessage(4005);
                }
            }
        });
    }

    /**
     * 查询订单信息
     *
     * @param out_trade_no 订单号
     */
    public void queryPayOrder(final String out_trade_no) {
        Log.d("XiPuSDK_TAG", "queryPayOrder");
        // The static XiPuUtil.mActivity supplies the context, the progress dialog and string
        // lookups, so it must be set before this call; the outcome goes to XiPuUtil.getCallback().
        XiPuUtil.showProgress(XiPuUtil.mActivity, false, 0);
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("out_trade_no", out_trade_no);      // 订单号
        SORequestParams params = new SORequestParams(XiPuConfigInfo.QUERY_ORDER_URL, paramsMap);

        SOHttpConnection.get(XiPuUtil.mActivity, params, new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // paid records that paySuccess has already fired, so an exception in the later
                // reporting steps cannot also fire payFailure.
                boolean paid = false;
                try {
                    String[] strArr = SOJsonMapper.fromJson(result);
                    JSONObject jOb = new JSONObject(strArr[1]);
                    if (jOb.has("status")) {
                        // A status of 2 or more counts as paid: status 1 calls payFailure, while
                        // status 2 or 3 calls paySuccess and then the three report calls.
                        if (jOb.getInt("status") >= 2) {
                            paid = true;
                            XiPuUtil.getCallback().paySuccess();
                            boolean is_report = false;
                            String is_ysdk_report = "0";
                            String ysdk_report_amount = "0";
                            // Reporting values start as off and zero, and each is replaced only
                            // when its key is in the reply.
                            int report_amount = 0;
                            if (jOb.has("is_report") && jOb.getInt("is_report") == 1) {
                                is_report = true;
                            }
                            if (jOb.has("report_amount")) {
                                report_amount = jOb.getInt("report_amount");
                            }
                            if (jOb.has("is_ysdk_report") && !TextUtils.isEmpty(jOb.get("is_ysdk_report").toString())) {
                                is_ysdk_report = jOb.get("is_ysdk_report").toString();
                            }
                            if (jOb.has("ysdk_report_amount")) {
                                ysdk_report_amount = jOb.getString("ysdk_report_amount");
                            }
                            // These reports run after paySuccess. sendJrttPayInfo and tuiaApi send
                            // further requests, while sendGDTPayInfo logs through GDTAction
                            // directly.
                            sendGDTPayInfo(is_ysdk_report, ysdk_report_amount);
                            sendJrttPayInfo(XiPuUtil.mActivity, out_trade_no, is_report, report_amount);
                            tuiaApi(XiPuUtil.mActivity, "6");
                        } else {
                            XiPuUtil.getCallback().payFailure("");
                        }
                    } else {
                        XiPuUtil.getCallback().payFailure("");
                    }
                } catch (Exception ex) {
                    // Any exception, including one thrown by the report calls, is shown as a toast
                    // if it has a message.
                    if (!TextUtils.isEmpty(ex.getMessage())) {
                        SOToastUtil.showShort(ex.getMessage());
                    }
                    // 已通知支付成功时，上报出错不再通知失败
                    if (!paid) XiPuUtil.getCallback().payFailure("");
                }

            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                SOLogUtil.e("XiPuSDK_TAG", "queryPayOrder onHttpError : " + ex.getMessage(), true);
                SOToastUtil.showShort(SOCommonUtil.S(XiPuUtil.mActivity, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
                // Transport errors and status-code errors always end in payFailure.
                XiPuUtil.getCallback().payFailure("");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                SOLogUtil.e("XiPuSDK_TAG", "queryPayOrder onCodeError : " + ex.getMessage(), true);
                SOToastUtil.showShort(SOCommonUtil.S(XiPuUtil.mActivity, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
                XiPuUtil.getCallback().payFailure("");
            }

            @Override
            public void onFinished() {
                XiPuUtil.cancelProgress();
            }
        });
    }

    /**
     * 发送GDT上报数据
     *
     * @param is_ysdk_report      是否上报
     * @param ysdk_report_amount 上报的金额
     */
    public void sendGDTPayInfo(String is_ysdk_report, String ysdk_report_amount) {
        // The purchase is logged only when a stored config exists, its is_init_GDT is 1 and the
        // order's is_ysdk_report is 1, so nothing is sent before obtainConfig has stored a config.
        Log.d("XiPuSDK_TAG", "---is_ysdk_report---" + is_ysdk_report + "--ysdk_report--"
                + (ParamUtil.getConfigModel() == null ? null : ParamUtil.getConfigModel().getIs_init_GDT()));
        //GDT
        if (ParamUtil.getConfigModel() != null && "1".equals(ParamUtil.getConfigModel().getIs_init_GDT()) && "1".equals(is_ysdk_report)) {
            try {
                JSONObject value = new JSONObject();
                // The amount is passed as the string received; queryPayOrder defaults it to 0 when
                // the reply has no ysdk_report_amount.
                value.put("value", ysdk_report_amount);
                GDTAction.logAction("PURCHASE", value);
                Log.e("XiPuSDK_TAG", "GDT PURCHASE " + ysdk_report_amount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送今日头条上报数据
     * @param activity 上下文
     * @param out_trade_no 订单号
     * @param is_report 是否上报
     * @param report_amount 上报的金额(分)
     */
    public void sendJrttPayInfo(Activity activity,String out_trade_no, boolean is_report, int report_amount) {
        // Runs only when ParamUtil enables this reporting and the order reply set is_report to 1.
        if (ParamUtil.isUseJrtt() && is_report) {
            Log.e("XiPuSDK_TAG", "jrtt pay");

            // report_amount is in cents, and integer division drops the remainder, so 1999 is
            // reported as 19 and 50 as 0.
            GameReportHelper.onEventPurchase("type", "钻石", "1", 1, "xipu", "人民币", true, report_amount / 100);
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("app_id", ParamUtil.getAppID());
            hashMap.put("channel", ParamUtil.getChannel());
            // ParamUtil.getUserModel() must be non-null here, since getOpenid is called on it
            // directly.
            hashMap.put("open_id", ParamUtil.getUserModel().getOpenid());
            // Builds a new common-parameter map only to read its imei entry.
            hashMap.put("imei", ParamUtil.getCommonParams(activity).get("imei"));
            //需要上报的今日头条参数
            hashMap.put("jrtt_appname", ParamUtil.getJrttAppName());
            hashMap.put("jrtt_channel", ParamUtil.getJrttChannel());
            hashMap.put("jrtt_aid", ParamUtil.getJrttAid() + "");
            hashMap.put("out_trade_no", out_trade_no);
            // reportJrtt labels this request pay, because this URL is not the register-log
            // endpoint.
            reportJrtt(activity, hashMap, "https://report.example/jrtt/jrtt_trade_log.php");
        }
    }


    /**
     * 推啊上报接口
     * @param activity 上下文
     * @param subType 上报类型（充值：6）
     */
    public void tuiaApi(final Activity activity,String subType) {

        // Does nothing unless tuia reporting is enabled in ParamUtil.
        if (!ParamUtil.isUseTuia()) {
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        String tuiaID = SPUtil.getTuiaID(activity);
        hashMap.put("a_oId", tuiaID);
        hashMap.put("advertKey", ParamUtil.getTuiaAdvertKey()); // 推啊分配的广告key
        hashMap.put("subType", subType);
        // A stored a_oId from an earlier successful report is sent back. When none is stored, the
        // WebView user agent and the IP are sent instead.
        if (TextUtils.isEmpty(tuiaID)) {
            // A temporary WebView is created only to read its default user-agent string and is
            // destroyed right after.
            WebView webView = new WebView(activity);
            hashMap.put("ua", webView.getSettings().getUserAgentString());
            webView.destroy();
            hashMap.put("ip", ParamUtil.getIP());
        }
        SOHttpConnection.get(activity, new SORequestParams("https://activity.tuia.cn/log/effect/v2", hashMap), new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jOb = new XPJSONObject(result);
                    // The returned a_oId is saved only when record equals 0000000, so later calls
                    // take the stored-ID branch above.
                    if (jOb.has("record") && "0000000".equals(jOb.getString("record")) && jOb.has("a_oId")) {

                        SPUtil.setTuiaID(activity, jOb.getString("a_oId"));
                    }
                } catch (Exception ex) {
                    SOLogUtil.e("XiPuSDK_TAG", "tuiaApi Exception : " + ex.getMessage(), true);
                    if (!TextUtils.isEmpty(ex.getMessage())) {
                        SOToastUtil.showShort(ex.getMessage());
                    }
                }

            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                SOLogUtil.e("XiPuSDK_TAG", "tuiaApi onHttpError : " + ex.getMessage(), true);
                SOToastUtil.showShort(SOCommonUtil.S(activity, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                SOLogUtil.e("XiPuSDK_TAG", "tuiaApi onCodeError : " + ex.getMessage(), true);
                SOToastUtil.showShort(SOCommonUtil.S(activity, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                XiPuUtil.cancelProgress();
            }
        });
    }

    /**
     * 上报广点通数据
     * @param activity 上下文
     * @param paramsMap 参数
     */
    public void reportGDT(Activity activity, HashMap<String, String> paramsMap) {
        // Sends paramsMap unchanged; the result is only logged and never reaches the caller.
        SORequestParams requestParams = new SORequestParams("https://report.example/gdt/gdt_register_log.php", paramsMap);
        SOHttpConnection.get(activity, requestParams, new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("XiPuSDK_TAG", "reportGDT register onSuccess");
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                Log.e("XiPuSDK_TAG", "reportGDT register onHttpError(" + ex.getMessage() + ")");

            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                Log.e("XiPuSDK_TAG", "reportGDT register onCodeError(" + ex.getMessage() + ")");

            }

            @Override
            public void onFinished() {
                XiPuUtil.cancelProgress();
            }
        });
    }

    /**
     * 上报今日头条数据
     * @param activity 上下文
     * @param paramsMap 参数
     * @param url url
     */
    public void reportJrtt(Activity activity, HashMap<String, String> paramsMap, String url) {
        SORequestParams requestParams = new SORequestParams(url, paramsMap);
        // The label only affects log text: register for the register-log endpoint, and pay for
        // every other URL, such as the trade-log URL from sendJrttPayInfo.
        String action = url.equals("https://report.example/jrtt/jrtt_register_log.php") ? "register" : "pay";
        SOHttpConnection.get(activity, requestParams, new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("XiPuSDK_TAG", "reportJrtt " + action + " onSuccess");
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                Log.e("XiPuSDK_TAG", "reportJrtt " + action + " onHttpError(" + ex.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                Log.e("XiPuSDK_TAG", "reportJrtt " + action + " onCodeError(" + ex.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                XiPuUtil.cancelProgress();
            }
        });
    }

    /**
     * 升级
     * @param activity 上下文
     * @param handler handler
     */
    public void upgrade(final Activity activity, final Handler handler) {
        // Results go only to the handler, which must be non-null because every path calls it
        // directly: 4001 with an UpgradeModel in obj, 4003 when there is no download URL, and 4002
        // on HTTP, code or parse errors.
        HashMap<String, String> hashMap = ParamUtil.getCommonParams(activity);
        hashMap.put("app_id", ParamUtil.getAppID());
        SOHttpConnection.get(activity, new SORequestParams(XiPuConfigInfo.UPGRADE_URL, hashMap), new SOCallBack.SOCommonCallBack<String>() {

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                Log.e("XiPuSDK_TAG", "upgrade() onHttpError: " + ex.getMessage());
                handler.sendEmptyMessage(4002);
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                Log.e("XiPuSDK_TAG", "upgrade() onCodeError: " + ex.getMessage());
                handler.sendEmptyMessage(4002);
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    String[] strArr = SOJsonMapper.fromJson(result);
                    SOLogUtil.i("XiPuSDK_TAG", strArr.toString(), ParamUtil.isDebug);
                    // An empty result array sends no message, so the handler receives none of the
                    // three codes.
                    if (strArr.length != 0) {
                        XPJSONObject object = new XPJSONObject(strArr[1]);
                        String title = object.getStringDef("title");
                        String description = object.getStringDef("description");
                        String downloadUrl = object.getStringDef("downloadUrl");
                        UpgradeModel updateModel = new UpgradeModel(title, description, downloadUrl);
                        // Only the download URL decides between 4001 and 4003; for example, a
                        // reply with a title but an empty downloadUrl gives 4003.
                        if (!TextUtils.isEmpty(updateModel.getDownloadUrl())) {
                            Message msg = new Message();
                            msg.obj = updateModel;
                            msg.what = 4001;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(4003);
                        }
                    }
                } catch (Exception e) {
                    SOLogUtil.e("XiPuSDK_TAG", e.toString(), ParamUtil.isDebug);
                    handler.sendEmptyMessage(4002);
                }
            }
        });
    }
}
