/*
 * Runs a game SDK's session inside a host activity: login, role reporting, payment ordering, a
 * heartbeat with anti-addiction prompts, a floating menu ball and a timed marquee banner. init
 * stores the activity and callback, and each onResume posts message 200 that checks permissions
 * and runs the one-time setup. That setup starts an upgrade check whose "no upgrade" reply (4003)
 * calls finishInit, which queues activation and starts the request worker and heartbeat threads.
 * Role, activation and identity calls only append RequestModel entries to a shared static list
 * that one worker drains with stepped retry delays. Handlers bring worker results back to the main
 * thread, and onDestroy stops every loop and clears the thread references.
 */
package com.valtavo.msdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.date.DateUtils;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.http.SOJsonMapper;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.network.SONetworkUtil;
import com.startobj.util.string.SOStringUtil;
import com.startobj.util.toast.SOToastUtil;
import com.valtavo.msdk.callback.XiPuBallMoveListener;
import com.valtavo.msdk.callback.XiPuSDKCallback;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.custom.dialog.XiPuLoginDialog;
import com.valtavo.msdk.custom.view.MarqueeTextView;
import com.valtavo.msdk.custom.view.MenuBallImageView;
import com.valtavo.msdk.custom.view.MenuRedBagBall;
import com.valtavo.msdk.listener.XPSensorEventListener;
import com.valtavo.msdk.model.AntiAddictionModel;
import com.valtavo.msdk.model.AuthenticationModel;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.model.MarqueeModel;
import com.valtavo.msdk.model.RequestModel;
import com.valtavo.msdk.model.RoleModel;
import com.valtavo.msdk.model.UpgradeModel;
import com.valtavo.msdk.ui.BrowserActivity;
import com.valtavo.msdk.ui.PermissionsActivity;
import com.valtavo.msdk.ui.WelcomeActivity;
import com.valtavo.msdk.util.DialogUtil;
import com.valtavo.msdk.util.JRTTUtils;
import com.valtavo.msdk.util.NetworkUtil;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.PermissionsChecker;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.ThreadManager;
import com.valtavo.msdk.util.TuiaManager;
import com.valtavo.msdk.util.XPJSONObject;
import com.valtavo.msdk.util.XiPuUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * sdk类
 */
@SuppressLint("NewApi")
abstract class BXiPuSDK implements IXiPuSDK {

    /**
     * General log tag for lifecycle and request logs; marquee logs use TAG_MARQUEE instead.
     */
    private static final String TAG = "XiPuSDK_TAG";

    /**
     * Static, so every instance shares it; it is set only in init, and the exit handlers call
     * exit() on it without a null check, so init must have run before messages 4004 or 4008
     * arrive.
     */
    private static XiPuSDKCallback mCallback;

    /* 悬浮球位置 */
    public static final int LEFT_TOP = 100;
    /**
     * The six position codes run from 100 to 105 and are passed unchanged to the ball view, which
     * decides where each code places the ball.
     */
    public static final int LEFT_CENTER = 101;
    public static final int LEFT_BOTTOM = 102;
    public static final int RIGHT_TOP = 103;
    public static final int RIGHT_CENTER = 104;
    public static final int RIGHT_BOTTOM = 105;

    public static final int WX_PAY = 90094001;
    /* 权限参数*/
    private static final int REQUEST_CODE = 0; // 请求码
    /**
     * Base permission set, read by isUnCheckPermissions and handed to PermissionsActivity; init
     * may replace this static array with a merged copy, so permissions added by one init call
     * remain for later calls in the same process.
     */
    private static String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private String mUpgradeTitle;
    private String mUpgradeDescription;
    private String mUpgradeDownloadUrl;

    /**
     * Only ever dismissed and cleared in viewDismiss.
     */
    private XiPuDialog mXiPuDialog;

    /**
     * Host activity stored by init; handlers, dialogs, the marquee and finishInit all use it, so
     * any of them running before init would dereference null.
     */
    private Activity mActivity;
    /**
     * Set true once the permission check passes and reset by onDestroy; login does nothing but
     * record the request while it is false.
     */
    private boolean isInit;
    /**
     * Marks a login requested before init finished; finishInit calls login again when it is still
     * true, and login clears it once the dialog is shown.
     */
    private boolean isLogin;
    private PermissionsChecker mPermissionsChecker;
    /**
     * Mirrors the flag written to ParamUtil; isIsActivate reads ParamUtil, not this field.
     */
    private boolean mIsActivate;
    /**
     * Mirrors the role written to ParamUtil; getLoginRoleEntity reads ParamUtil, not this field.
     */
    private RoleModel mLoginRoleEntity;
    private MenuBallImageView mBallIV;
    private MenuRedBagBall mRedBallIV;
    /**
     * Remembered so that a shake can rebuild the ball at the same position code.
     */
    private int mBallLocation;
    /**
     * Static queue of pending requests; the SDK methods append from the caller's thread and the
     * worker thread only reads and removes the head, so entries survive re-initialisation within
     * the process.
     */
    private static List<RequestModel> mRequestEntityList = Collections.synchronizedList(new ArrayList<RequestModel>());

    /**
     * Volatile so both worker loops see onDestroy null these references; each loop compares the
     * field with Thread.currentThread() and stops once a newer thread has replaced it.
     */
    private static volatile Thread mRunRequestThread;
    private static volatile Thread mSendHeartbeatThread;
    /**
     * Tags stored on each RequestModel; sendRequest and uploadLogRule switch on them to choose how
     * a successful response is handled.
     */
    private final String THREAD_NAME_ACTIVATE = "activate";
    private final String THREAD_NAME_CREATE_ROLE = "createRole";
    private final String THREAD_NAME_LOGIN_ROLE = "loginRole";
    private final String THREAD_NAME_UPGRADE_ROLE = "upgradeRole";
    private final String THREAD_NAME_BIND_ID_STATUS = "bindIdStatus";
    /**
     * Cleared by onDestroy and set again in checkPermissionsAndInit; both the request worker and
     * the heartbeat loop stop when it becomes false.
     */
    private volatile boolean isNeedRun = true;

    /**
     * Static; the close button or a link click sets it false, which keeps the banner hidden for
     * the rest of the session until initMarqueeParam sets it true again.
     */
    private static boolean mMarqueeSwitch = true;//跑马灯开关
    /**
     * Controls the marquee polling loop; logout, stopMarqueeThread and a failing tick clear it,
     * and the loop exits on its next check, within about one second.
     */
    private boolean mMarqueeCycle = true; //跑马灯轮询开关
    /**
     * Countdown in milliseconds, lowered by 1000 on each one-second poll tick; the banner may show
     * only when it is at or below zero.
     */
    private static long mMarqueeIntervalTime;//跑马灯每次开启的间隔时间（单位毫秒）

    /**
     * Banner views are built once by showMarqueeView and reused while mMarqueeRoot is non-null;
     * startMarqueeTimedJob removes and clears the root so the next show rebuilds them.
     */
    private LinearLayout mMarqueeRoot;
    private Animation mMarquee_Animation_in;
    private AnimationDrawable mMarquee_horn_drawable;
    private MarqueeTextView mMarqueeTextView;

    /**
     * Created on the first login and reused afterwards; onActivityResult reruns it, and onDestroy
     * dismisses it and clears it.
     */
    private XiPuLoginDialog xiPuLoginDialog;

    //初始化更新handler
    private Handler initHandler = new Handler() {
        // Message 200 comes from onResume, so every resume retries init on the main thread until
        // the permissions are granted; once isInit is true the check only logs.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 200:
                    try {
                        checkPermissionsAndInit(mActivity);
                    } catch (Exception e) {
                        // Swallowed so that a failing init step cannot crash the resume that
                        // triggered it.
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    //心跳handler
    private Handler heartbeatHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 4006 is posted by onResume and loginRole and 4007 by onStop, so the activation
                // flag in ParamUtil turns true on each resume or role login and false on each
                // stop.
                case 4006:
                    BXiPuSDK.this.setIsActivate(true);
                    //是否激活
                    break;

                case 4007:
                    BXiPuSDK.this.setIsActivate(false);
                    //是否激活
                    break;
            }
        }
    };

    //防沉迷handler
    private Handler antiAddictionHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Clearing the start flag also stops the heartbeat loop from sending further
                // requests before the game callback handles the exit.
                case 4008: //退出游戏
                    ParamUtil.setIsStart(false);
                    mCallback.exit();
                    break;

                case 4009://提示防沉迷弹框
                    // Message 4009 is posted by the heartbeat thread after each successful reply
                    // while the start flag is set; the prompt needs a model with non-empty alert
                    // text.
                    AntiAddictionModel antiAddictionModel = ParamUtil.getAntiAddictionModel();
                    if (antiAddictionModel != null
                            && !TextUtils.isEmpty(antiAddictionModel.getAlert_text())) {
                        // Display anti-addiction prompt box
                        if(!mActivity.isFinishing()){
                            // The dialog receives this same handler and the is_quit value, so it
                            // can post messages back to it.
                            DialogUtil.getInstance().createAntiAddictionDialog(mActivity,antiAddictionModel.getAlert_text(),
                                    antiAddictionModel.getIs_quit(),antiAddictionHandler).show();
                        }

                    }
                    break;

            }
        }

    };


    //更新handler
    private Handler upgradeHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // upgrade() hands this handler to NetworkUtil; 4003 is the only message that
                // continues initialisation, so while an upgrade dialog is shown finishInit is not
                // called from here.
                case 4001:
                    //更新弹框
                    if(mActivity.isFinishing()){
                        return;
                    }
                    // For 4001, msg.obj must hold an UpgradeModel, or the cast throws.
                    DialogUtil.getInstance().createUpgradeDialog(mActivity,(UpgradeModel) msg.obj).show();
                    break;
                case 4002:
                    //更新检查弹框
                    if(mActivity.isFinishing()){
                        return;
                    }
                    // The check dialog also receives upgradeHandler so it can post further upgrade
                    // messages back here.
                    DialogUtil.getInstance().createCheckUpgradeDialog(mActivity,upgradeHandler).show();
                    break;
                case 4003:
                    //不需要更新，调用下一个init
                    finishInit();
                    break;
            }

        }
    };

    /**
     * Package-private, so instances can be created only from within this package.
     */
    BXiPuSDK() {
    }

    /**
     * Empty hook for third-party setup; it does nothing in this class.
     */
    @Override
    synchronized public void thirdInit() {
        //单独第三方 init
    }

    @Override
    public void onCreate(Activity activity, Intent intent) {
        // Only hides the bottom system UI; all SDK setup waits for init and onResume.
        Log.d(TAG, "onCreate()");
        XiPuUtil.hideBottomUIMenu(activity);
    }

    /**
     * Reads the role held by ParamUtil, which setLoginRoleEntity keeps in step with the field.
     */
    private RoleModel getLoginRoleEntity() {
        return ParamUtil.getLoginRoleEntity();
    }

    /**
     * Writes both the local field and ParamUtil, so either reader sees the same role.
     */
    private void setLoginRoleEntity(RoleModel entity) {
        this.mLoginRoleEntity = entity;
        ParamUtil.setLoginRoleEntity(entity);
    }

    /**
     * Reads ParamUtil rather than mIsActivate, so changes made by logout directly through
     * ParamUtil are seen here too.
     */
    private boolean isIsActivate() {
        return ParamUtil.isActivate();
    }

    /**
     * Called only through heartbeatHandler messages, so the flag is always changed on the main
     * thread.
     */
    private void setIsActivate(boolean isActivate) {
        this.mIsActivate = isActivate;
        ParamUtil.setIsActivate(isActivate);
    }

    /**
     * Passing an empty array takes the else branch below, which logs an error and keeps the
     * default permissions.
     */
    synchronized public void init(Activity activity, XiPuSDKCallback callback, int screenType) {
        init(activity,callback,screenType, new String[0]);
    }

    @Override
    synchronized public void init(Activity activity, XiPuSDKCallback callback, int screenType, String[] permissions) {
        Log.d(TAG, "init()");

        // Extra permissions are appended after the defaults, and duplicates are skipped; for
        // example, passing CAMERA and READ_PHONE_STATE turns the three defaults into four entries,
        // with CAMERA last.
        if (permissions!=null && permissions.length>0){
            ArrayList<String> permissionList = new ArrayList<>(Arrays.asList(PERMISSIONS));
            for (String permission : permissions) {
                if (!permissionList.contains(permission)){
                    permissionList.add(permission);
                }
            }
            // Replaces the static array itself, so later permission checks and the permissions
            // activity see the merged list.
            PERMISSIONS = new String[permissionList.size()];
            permissionList.toArray(PERMISSIONS);
        }else {
            Log.e(TAG, "权限参数为空或数量为零");
        }

        // Stored before setRequestedOrientation, which reads it back from ParamUtil.
        ParamUtil.setScreenType(screenType);
        // A server URL containing "test" only adds a long toast and a log line; the flow is
        // otherwise unchanged.
        if(XiPuConfigInfo.SERVER_URL.contains("test")) {
            SOToastUtil.showLong("测试环境");
            Log.d(TAG, "测试环境");
        }
        // The activity and callback must be stored before setRequestedOrientation and initAppLog,
        // which both use mActivity.
        mActivity = activity;
        mCallback = callback;
        XiPuUtil.setCallback(callback);
        // 根据参数设置横屏或者竖屏
        setRequestedOrientation();
        initAppLog(activity);
    }

    /**
     * The analytics SDK is started only when ParamUtil enables it; on API 23 and above it is
     * skipped while permissions are missing, and nothing in this class tries it again later.
     */
    private void initAppLog(Activity activity) {
        if (!ParamUtil.isUseJrtt()) return;
        // 判断权限
        if (Build.VERSION.SDK_INT >= 23) {
            if (isUnCheckPermissions(activity)) return;
        }
        //初始化参数
        JRTTUtils.getInstance().initRangersAppLog(mActivity);
    }

    /**
     * Maps the stored screen type to the activity's requested orientation, and any other value
     * leaves the orientation unchanged. On Android 8.0 (API 26), a translucent or floating
     * activity that requests a fixed orientation throws, so the type is forced to UNSPECIFIED
     * there. Any exception is logged rather than passed on.
     */
    public void setRequestedOrientation() {
        Log.d(TAG, "setRequestedOrientation() in");
        try {
            int screenType = ParamUtil.getScreenType();
            if (Build.VERSION.SDK_INT == 26
                    && XiPuUtil.isTranslucentOrFloating()) {
                //适配8.0的透明/全屏  西普native配置的activity,8.0透明/全屏不可用
                Log.e(TAG, "onCreate fullscreen activities" + screenType);
                screenType = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
            if (screenType == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else if (screenType == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (screenType == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "fullscreen activities and setRequestedOrientation Exception" + e.getMessage());
        }
    }

    @Override
    synchronized public void login(final Activity activity) {
        Log.d(TAG, "login()");
        isLogin = true;
        if (!isInit) return;
        if (ParamUtil.getUserModel() != null) {
            ParamUtil.setUserModel(null);
        }
        isLogin = false;
        hideBallMenu();
        if (xiPuLoginDialog == null) {
            xiPuLoginDialog = new XiPuLoginDialog(mActivity);
        } else {
            xiPuLoginDialog.obtainLastUserInfo();
        }
        xiPuLoginDialog.show();
    }

    @Override
    public synchronized void logout() {
        Log.d(TAG, "logout()");
        //隐藏悬浮球
        hideBallMenu();
        //关闭跑马灯轮询开关
        setMarqueeStatus(false);

        ParamUtil.setIsStart(false);
        ParamUtil.setIsActivate(false);
        ParamUtil.setLoginRoleEntity(null);
        ParamUtil.setIsRunIdentityJob(false); //关闭实名认证的轮询
        XiPuSDK.getInstance().getCallback().changeAccount();
    }

    /**
     * Passes the current, possibly merged, PERMISSIONS array, so the permissions activity requests
     * the same set that isUnCheckPermissions tests.
     */
    private void startPermissionsActivity(Activity activity) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(PermissionsActivity.EXTRA_PERMISSIONS, PERMISSIONS);
        activity.startActivity(intent);
    }

    /**
     * Builds the worker only when the static reference is null, which is the case on first use and
     * after onDestroy, and starts it if it is not already running.
     */
    synchronized void runRequestThread(final Activity activity) {
        Log.d(TAG, "runRequestThread()");
        if (mRunRequestThread == null) {
            mRunRequestThread = new Thread(new Runnable() {
                HttpsURLConnection mConn;
                URL mUrl;

                @Override
                public void run() {
                    // Each pass waits for a network connection, then for a non-empty queue, and
                    // then looks only at the head entry.
                    while (isNeedRun) {
                        judgeNetwork(activity);
                        judgeHasList();
                        if (!isNeedRun || mRunRequestThread != Thread.currentThread()) return; // stopped, or a later init's thread sends the queue
                        RequestModel entity = mRequestEntityList.get(0);
                        long nowtimes = System.currentTimeMillis();
                        // Retry schedule: count 0 is sent at once; counts 1 to 6 are sent only
                        // after 15 s, 30 s, 1 min, 5 min, 30 min and 2 h have passed since the
                        // entry's creation time, which nothing here updates. For example, an entry
                        // created at t=0 that failed once is resent at t≥15 s, and after a second
                        // failure at t≥30 s. Math.abs keeps a backward clock change from blocking
                        // the entry.
                        if (entity.getCount() == 0) {
                            SOLogUtil.i(TAG, "0", ParamUtil.isDebug);
                        } else if (Math.abs(entity.getTimes() - nowtimes) >= 1000 * 15 && entity.getCount() == 1) {
                            SOLogUtil.i(TAG, "1", ParamUtil.isDebug);
                        } else if (Math.abs(entity.getTimes() - nowtimes) >= 1000 * 30 && entity.getCount() == 2) {
                            SOLogUtil.i(TAG, "2", ParamUtil.isDebug);
                        } else if (Math.abs(entity.getTimes() - nowtimes) >= 1000 * 60 && entity.getCount() == 3) {
                            SOLogUtil.i(TAG, "3", ParamUtil.isDebug);
                        } else if (Math.abs(entity.getTimes() - nowtimes) >= 1000 * 60 * 5 && entity.getCount() == 4) {
                            SOLogUtil.i(TAG, "4", ParamUtil.isDebug);
                        } else if (Math.abs(entity.getTimes() - nowtimes) >= 1000 * 60 * 30 && entity.getCount() == 5) {
                            SOLogUtil.i(TAG, "5", ParamUtil.isDebug);
                        } else if (Math.abs(entity.getTimes() - nowtimes) >= 1000 * 60 * 60 * 2 && entity.getCount() == 6) {
                            SOLogUtil.i(TAG, "6", ParamUtil.isDebug);
                        } else {
                            // 重试次数用完则丢弃，否则等一秒再看
                            if (entity.getCount() > 6) {
                                mRequestEntityList.remove(0);
                            } else {
                                try {
                                    TimeUnit.SECONDS.sleep(1);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            continue;
                        }
                        sendRequest(activity, entity);
                    }
                }

                // Sends one queued entry as an HTTPS POST of the encoded parameters, with 8-second
                // connect and read timeouts. On HTTP 200 the entry is removed, and on any other
                // status it is moved to the tail. If an exception occurs, including a failure
                // while parsing a 200 reply, the entry stays at the head. In every case the
                // finally block raises its attempt count, which moves it one step along the retry
                // schedule.
                private void sendRequest(final Activity activity, final RequestModel entity) {
                    SORequestParams params = new SORequestParams(entity.getUrl(), entity.getParams());
                    try {
                        mUrl = new URL(params.getUrl());
                        mConn = (HttpsURLConnection) mUrl.openConnection();
                        mConn.setRequestMethod("POST");
                        mConn.setDoOutput(true);
                        mConn.setUseCaches(false);
                        mConn.setConnectTimeout(8000);
                        mConn.setReadTimeout(8000);
                        if (params.getParamsStr() != null) {
                            OutputStream outputStream = mConn.getOutputStream();
                            outputStream.write(params.getParamsStr().getBytes());
                            outputStream.flush();
                            outputStream.close();
                        }
                        if (HttpsURLConnection.HTTP_OK == mConn.getResponseCode()) {
                            // Analytics events are reported as soon as the server answers 200,
                            // before the body is read or parsed.
                            if (ParamUtil.isUseJrtt()) uploadLogRule(entity);
                            Log.d(TAG, entity.getTag() + " send success");
                            InputStream is = mConn.getInputStream();
                            BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
                            String line;
                            StringBuffer sb = new StringBuffer();
                            while ((line = br.readLine()) != null) {
                                sb.append(line);
                            }
                            is.close();
                            // SOJsonMapper splits the reply into an array; index 1 holds the JSON
                            // payload and index 2 a status string, and the branches below index
                            // into it without a length check.
                            String[] data = SOJsonMapper.fromJson(sb.toString());
                            // The activation reply may mark the device as activated in SPUtil,
                            // which makes activate() skip future requests; it also stores the
                            // channel and device_id it returns.
                            if (THREAD_NAME_ACTIVATE.equals(entity.getTag())) {
                                //是否激活
                                if ("0".endsWith(data[2])) SPUtil.setActivate(activity);
                                JSONObject userObject = new JSONObject(data[1]);
                                ParamUtil.setChannel(activity,userObject.getString("channel"));
                                SPUtil.setDeviceId(activity,userObject.getString("device_id"));
                            }else if (THREAD_NAME_BIND_ID_STATUS.equals(entity.getTag())){
                                //实名认证接口
                                JSONObject identityObject = new JSONObject(data[1]);
                                ParamUtil.setAuthenticationModel(new AuthenticationModel(identityObject.getInt("identity_status"),identityObject.getString("birth")));
                            }
                            // Removes by index rather than by entity, which relies on this worker
                            // being the only thread that removes entries while the head is being
                            // sent.
                            mRequestEntityList.remove(0);
                        } else {
                            //请求失败，移到队尾重试
                            mRequestEntityList.remove(0);
                            mRequestEntityList.add(entity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            entity.setCount(entity.getCount() + 1);
                            // Kept inside its own try so that a failing disconnect cannot end the
                            // worker loop.
                            mConn.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

                // Polls once a second and does not check isNeedRun, so a stopped worker still
                // waits here until the network returns.
                private void judgeNetwork(Activity activity) {
                    while (!SONetworkUtil.isNetworkAvailable(activity)) {
                        try {
                            TimeUnit.SECONDS.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Returns when the queue has an entry or the worker has been stopped; the check
                // right after the call tells the two cases apart.
                private void judgeHasList() {
                    while (isNeedRun && mRequestEntityList.isEmpty()) {
                        try {
                            TimeUnit.SECONDS.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        // A thread that is already running is left alone, so repeated finishInit calls do not
        // start a second worker.
        if (!mRunRequestThread.isAlive()) mRunRequestThread.start();
    }

    // 上传日志埋点
    private void uploadLogRule(RequestModel entity) {
        // Runs only after a 200 reply and only when the analytics SDK is enabled. Activation
        // reports nothing, and the identity tag matches no case. A non-numeric role_level makes
        // parseInt throw, which sendRequest catches before the entry is removed.
        switch (entity.getTag()) {
            case THREAD_NAME_ACTIVATE:// 激活

                break;
            case THREAD_NAME_LOGIN_ROLE:// 数据上报（登录）
                Log.d(TAG, "Jrtt " + entity.getTag() + " success");
                String role_name = entity.getParams().get("role_name");
                GameReportHelper.onEventLogin(role_name, true);
                break;
            case THREAD_NAME_CREATE_ROLE:// 角色创建
                Log.d(TAG, "Jrtt " + entity.getTag() + " success");
                String newRoleName = entity.getParams().get("role_name");
                GameReportHelper.onEventCreateGameRole(newRoleName);
                break;
            case THREAD_NAME_UPGRADE_ROLE:// 角色升级
                Log.d(TAG, "Jrtt " + entity.getTag() + " success");
                String role_level = entity.getParams().get("role_level");
                GameReportHelper.onEventUpdateLevel(Integer.parseInt(role_level));
                break;
        }
    }

    /**
     * There are three outcomes. Missing permissions open the permissions activity again on every
     * resume. The first pass with permissions granted sets the flags, loads utilities and saved
     * users, and starts the upgrade check that leads to finishInit. Any later pass only logs.
     */
    private void checkPermissionsAndInit(Activity activity) {
        Log.d(TAG, "checkPermissionsAndInit()" + isUnCheckPermissions(activity));
        if (isUnCheckPermissions(activity)) {
            startPermissionsActivity(activity);
        } else if (!isInit) {
            isInit = true;
            isNeedRun = true;
            XiPuUtil.init(mActivity);
            ParamUtil.loadUserList(mActivity);
            TuiaManager.getInstance().tuiaActivate(mActivity);
            upgrade();
        } else {
            Log.e(TAG, "is already init");
        }
    }

    /**
     * Runs only after the upgrade check reports no update. Activation is queued before the worker
     * starts, so the worker finds it waiting. The heartbeat is started next, and a login requested
     * before init is replayed last, once the SDK is fully ready.
     */
    private void finishInit() {
        Log.d(TAG, "finishInit()");
        ParamUtil.obtainConfig(mActivity, null);
        activate(mActivity);
        runRequestThread(mActivity);

        //开启心跳接口
        sendHeartbeat();

        if (this.isLogin) {
            this.login(mActivity);
        }

        Log.d(TAG, "initFinish()");
    }

    /**
     * 检查版本更新
     */
    private void upgrade() {
        // The result returns asynchronously through upgradeHandler messages 4001 to 4003.
        NetworkUtil.getInstance().upgrade(mActivity, upgradeHandler);
    }

    @Override
    synchronized public void pay(Activity activity, RoleModel entity, int amount, String orderId) {
        Log.d(TAG, "pay()");
        if (ParamUtil.getUserModel() == null || entity == null || amount <= 0) {
            if(ParamUtil.isDebug) SOToastUtil.showLong("pay() parameter is not complete");
            return;
        }
        if (verifyRole(entity)) {
            if(ParamUtil.isDebug) Log.e(TAG, "role data:" + entity.toString());
            SOToastUtil.showLong("pay() RoleEntity parameter is not complete");
            return;
        }
        HashMap<String, String> paramMap = ParamUtil.getCommonParams(activity);
        // Seconds since the epoch, cast to int; the same string goes into the parameters and into
        // the signature, so both must use this one value.
        String timestamps = "" + (int) (System.currentTimeMillis() / 1000);   // 时间戳
        paramMap.put("amount", amount + "");
        paramMap.put("callback", orderId);
        paramMap.put("app_id", ParamUtil.getAppID());
        paramMap.put("accesstoken", ParamUtil.getAccessToken());

        paramMap.put("server_id", entity.getServerid());
        paramMap.put("server_name", entity.getServername());
        paramMap.put("role_id", entity.getRoleid());
        paramMap.put("role_name", entity.getRolename());
        paramMap.put("role_level", entity.getRolelevel());
        paramMap.put("vip_level", entity.getViplevel());
        paramMap.put("remainder", entity.getRemainder());
        paramMap.put("timestamp", timestamps);
        // Keys are joined in alphabetical order and the app secret is appended after "|||". For
        // example, token T, amount 6, app A and timestamp 1000 with secret S give
        // "accesstoken=T&amount=6&app_id=A&timestamp=1000|||appsecret=S", and the MD5 of that
        // string is sent as sign.
        String sign = "accesstoken=" + ParamUtil.getAccessToken()
                + "&" + "amount=" + amount
                + "&" + "app_id=" + ParamUtil.getAppID()
                + "&" + "timestamp=" + timestamps
				+ "|||appsecret=" + ParamUtil.getAppsecret();
        sign = SOStringUtil.Md5(sign);
        paramMap.put("sign", sign);

        NetworkUtil.getInstance().makePayOrder(activity, paramMap);
    }

    @Override
    synchronized public void activate(Activity activity) {
        Log.d(TAG, "activate()");
        if (SPUtil.isActivate(activity)) return;
        HashMap<String, String> paramMap = ParamUtil.getCommonParams(activity);
        paramMap.put("app_id", ParamUtil.getAppID());
        RequestModel entity = new RequestModel(XiPuConfigInfo.ACTIVATE_URL, paramMap, THREAD_NAME_ACTIVATE, System.currentTimeMillis(), 0);
        mRequestEntityList.add(entity);
    }

    /**
     * 查询实名认证信息
     */
    private synchronized void bindIdEntityInfo(Activity activity) {
        Log.d(TAG, "bindIdEntityInfo()");
        if (ParamUtil.getUserModel() == null) {
            SOToastUtil.showShort(SOCommonUtil.S(activity, "xp_tip_bind_id_not_login"));
            return;
        }
        HashMap<String, String> paramMap = ParamUtil.getCommonParams(activity);
        paramMap.put("app_id", ParamUtil.getAppID());
        paramMap.put("accesstoken", ParamUtil.getAccessToken());
        RequestModel requestModel = new RequestModel(XiPuConfigInfo.QUERY_BINDIDENTITY_INFO, paramMap, THREAD_NAME_BIND_ID_STATUS, System.currentTimeMillis(), 0);
        mRequestEntityList.add(requestModel);
    }

    @Override
    synchronized public void createRole(Activity activity, RoleModel entity) {
        Log.d(TAG, "createRole()");
        if (ParamUtil.getUserModel()== null) {
            SOToastUtil.showShort(SOCommonUtil.S(activity , "xp_tip_user_not_login"));
            return;
        }
        if (verifyRole(entity)) {
            if (ParamUtil.isDebug) Log.e(TAG, "role data:" + entity.toString());
            SOToastUtil.showLong("createRole() RoleEntity parameter is not complete");
            return;
        }
        // The key is recorded before the request is sent, so even if the request is later dropped
        // after its retries, a repeated call still queues nothing.
        if (verificationOrSet(activity, THREAD_NAME_CREATE_ROLE, entity)) return;
        HashMap<String, String> paramMap = ParamUtil.getCommonParams(activity);
        paramMap.put("app_id", ParamUtil.getAppID());
        paramMap.put("accesstoken", ParamUtil.getAccessToken());

        paramMap.put("server_id", entity.getServerid());
        paramMap.put("server_name", entity.getServername());
        paramMap.put("role_id", entity.getRoleid());
        paramMap.put("role_name", entity.getRolename());
        paramMap.put("role_level", entity.getRolelevel());
        paramMap.put("vip_level", entity.getViplevel());
        paramMap.put("remainder", entity.getRemainder());

        RequestModel requestModel = new RequestModel(XiPuConfigInfo.CREATEROLE_URL, paramMap, THREAD_NAME_CREATE_ROLE, System.currentTimeMillis(), 0);
        mRequestEntityList.add(requestModel);
    }

    @Override
    synchronized public void loginRole(Activity activity, RoleModel entity) {
        Log.d(TAG, "loginRole()");

        if (ParamUtil.getUserModel() == null) {
            SOToastUtil.showShort(SOCommonUtil.S(activity , "xp_tip_user_not_login"));
            return;
        }
        if (verifyRole(entity)) {
            if (ParamUtil.isDebug) Log.e(TAG, "role data:" + entity.toString());
            SOToastUtil.showLong("loginRole() RoleEntity parameter is not complete");
            return;
        }

        HashMap<String, String> paramMap = ParamUtil.getCommonParams(activity);
        paramMap.put("app_id", ParamUtil.getAppID());
        paramMap.put("accesstoken", ParamUtil.getAccessToken());

        paramMap.put("server_id", entity.getServerid());
        paramMap.put("server_name", entity.getServername());
        paramMap.put("role_id", entity.getRoleid());
        paramMap.put("role_name", entity.getRolename());
        paramMap.put("role_level", entity.getRolelevel());
        paramMap.put("vip_level", entity.getViplevel());
        paramMap.put("remainder", entity.getRemainder());

        RequestModel requestModel = new RequestModel(XiPuConfigInfo.LOGINROLE_URL, paramMap, THREAD_NAME_LOGIN_ROLE, System.currentTimeMillis(), 0);
        mRequestEntityList.add(requestModel);
        setLoginRoleEntity(entity);
        heartbeatHandler.sendEmptyMessage(4006);
    }

    /**
     * 心跳
     */
    synchronized private void sendHeartbeat() {
        if (mSendHeartbeatThread == null) {
            mSendHeartbeatThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    while (isNeedRun && mSendHeartbeatThread == Thread.currentThread()) {
                        if (ParamUtil.isIsStart() && !TextUtils.isEmpty(ParamUtil.getAccessToken())) {


                            if(ParamUtil.getConfigModel() == null){
                                Log.e(TAG, "sendHeartbeat() ConfigModel null no send");
                                return ;
                            }else {
                                Log.e(TAG, "sendHeartbeat() sending");
                            }
                            HashMap<String, String> paramMap = ParamUtil.getCommonParams(mActivity);
                            paramMap.put("app_id", ParamUtil.getAppID());
                            paramMap.put("accesstoken", ParamUtil.getAccessToken());
                            // The RequestModel only carries the URL and parameters here; the
                            // heartbeat is never queued, so its tag has no effect.
                            RequestModel requestModel = new RequestModel(ParamUtil.getConfigModel().getHeartbeat_url(), paramMap, THREAD_NAME_LOGIN_ROLE, System.currentTimeMillis(), 0);

                            SORequestParams params = new SORequestParams(requestModel.getUrl(), requestModel.getParams());
                            URL url = null;
                            HttpsURLConnection conn = null;
                            try {
                                url = new URL(params.getUrl());
                                Log.e("----sendHeartbeat----", url + "");

                                conn = (HttpsURLConnection) url.openConnection();
                                conn.setRequestMethod("POST");
                                conn.setDoOutput(true);
                                conn.setUseCaches(false);
                                conn.setConnectTimeout(8000);
                                conn.setReadTimeout(8000);
                                if (params.getParamsStr() != null) {
                                    OutputStream outputStream = conn.getOutputStream();
                                    outputStream.write(params.getParamsStr().getBytes());
                                    outputStream.flush();
                                    outputStream.close();
                                }
                                if (HttpsURLConnection.HTTP_OK == conn.getResponseCode()) {
                                    Log.e("----sendHeartbeat----", "200");

                                    InputStream is = conn.getInputStream();
                                    BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
                                    String line;
                                    StringBuffer sb = new StringBuffer();
                                    while ((line = br.readLine()) != null) {
                                        sb.append(line);
                                    }
                                    is.close();
                                    String[] data = SOJsonMapper.fromJson(sb.toString());
                                    //是否激活
                                    if ("0".endsWith(data[2])) SPUtil.setActivate(mActivity);
                                    XPJSONObject userObject = new XPJSONObject(data[1]);
                                    // Missing alert_text and hour fields fall back to getStringDef
                                    // defaults, but is_quit is read with getInt.
                                    ParamUtil.setAntiAddictionModel(new AntiAddictionModel(userObject.getStringDef("alert_text"),
                                            userObject.getInt("is_quit"), userObject.getStringDef("hour")));

                                    Log.e("----sendHeartbeat----", ParamUtil.getAntiAddictionModel().getAlert_text());
                                    // Rechecks the start flag, since an exit may have cleared it
                                    // while the request was in flight.
                                    if (ParamUtil.isIsStart()){
                                        antiAddictionHandler.sendEmptyMessage(4009);
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("----sendHeartbeat----", e.getMessage() + "异常");
                            } finally {
                                if (conn != null) conn.disconnect();
                            }

                            // The pause is statusInterval seconds from the config; for example, 30
                            // gives a 30 000 ms sleep. Without a config the pause is 10 s, and if
                            // sleeping throws, a 100 s fallback keeps the loop from sending again
                            // at once.
                            try {
                                if (ParamUtil.getConfigModel() != null) {
                                    Log.e("----sendHeartbeat----", "success" + ParamUtil.getConfigModel().getStatusInterval());
                                    Thread.sleep(1000 * ParamUtil.getConfigModel().getStatusInterval());
                                } else {
                                    Thread.sleep(1000 * 10);
                                    Log.e("----sendHeartbeat----", "success////60s");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                //防止睡眠异常没有间隔，所以加一个备用间隔
                                try {
                                    Thread.sleep(1000 * 100);
                                    Log.e("----sendHeartbeat----", "Failure////" + e.getMessage());
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                    Log.e("----sendHeartbeat----", "Failure2////" + e.getMessage());
                                }

                            }

                        }
                    }
                }
            });
        }
        // A running heartbeat thread is left alone, so each finishInit call starts at most one.
        if (!mSendHeartbeatThread.isAlive()) {
            mSendHeartbeatThread.start();
        }
    }

    @Override
    synchronized public void upgradeRole(Activity activity, RoleModel entity) {
        Log.d(TAG, "upgradeRole()");
        if (ParamUtil.getUserModel()== null) {
            SOToastUtil.showShort(SOCommonUtil.S(activity , "xp_tip_user_not_login"));
            return;
        }
        if (verifyRole(entity)) {
            if (ParamUtil.isDebug) Log.e(TAG, "role data:" + entity.toString());
            SOToastUtil.showLong("upgradeRole() RoleEntity parameter is not complete");
            return;
        }
        if (verificationOrSet(activity, THREAD_NAME_UPGRADE_ROLE, entity)) return;
        HashMap<String, String> paramMap = ParamUtil.getCommonParams(activity);
        paramMap.put("app_id", ParamUtil.getAppID());
        paramMap.put("accesstoken", ParamUtil.getAccessToken());

        paramMap.put("server_id", entity.getServerid());
        paramMap.put("server_name", entity.getServername());
        paramMap.put("role_id", entity.getRoleid());
        paramMap.put("role_name", entity.getRolename());
        paramMap.put("role_level", entity.getRolelevel());
        paramMap.put("vip_level", entity.getViplevel());
        paramMap.put("remainder", entity.getRemainder());

        RequestModel requestModel = new RequestModel(XiPuConfigInfo.ROLEUPGRADE_URL, paramMap, THREAD_NAME_UPGRADE_ROLE, System.currentTimeMillis(), 0);
        mRequestEntityList.add(requestModel);

    }

    /**
     * Returns true when the key was already stored in SPUtil. The first call for a key stores it
     * and returns false. The key joins the tag, server id, role id and level with colons, for
     * example "upgradeRole:s1:r9:11".
     */
    private Boolean verificationOrSet(Activity activity, String threadName, RoleModel entity) {
        String key = threadName + ":" + entity.getServerid() + ":" + entity.getRoleid() + ":" + entity.getRolelevel();
        boolean isRoleExist = SPUtil.isRoleExist(activity, key);
        if (Boolean.FALSE.equals(isRoleExist)) SPUtil.setRoleExist(activity, key);
        return isRoleExist;
    }

    /**
     * 角色信息是否不完整
     */
    private boolean verifyRole(RoleModel entity) {
        if (TextUtils.isEmpty(entity.getServerid()) ||
                TextUtils.isEmpty(entity.getServername()) ||
                TextUtils.isEmpty(entity.getRoleid()) ||
                TextUtils.isEmpty(entity.getRolename()) ||
                TextUtils.isEmpty(entity.getRolelevel())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult()");
        if (XiPuConfigInfo.REQUESTCODE_IMAGENOTIFY == requestCode || XiPuConfigInfo.REQUESTCODE_WEBNOTIFY == requestCode){
            if (xiPuLoginDialog != null) {
                xiPuLoginDialog.runDialog();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent()");
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
    }

    @Override
    public void onResume(Activity activity) {
        Log.d(TAG, "onResume()");
        if(!ParamUtil.isUseSplash() || (ParamUtil.isUseSplash() && ParamUtil.isUserSplashDestroy())){
            initHandler.sendEmptyMessage(200);
        }
        heartbeatHandler.sendEmptyMessage(4006);
        AppLog.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        Log.d(TAG, "onPause()");
        // Paired with AppLog.onResume in onResume.
        AppLog.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        Log.d(TAG, "onStop()");
        // Marks the session inactive through heartbeatHandler.
        heartbeatHandler.sendEmptyMessage(4007);
    }

    @Override
    public void onRestart(Activity activity) {
        Log.d(TAG, "onRestart()");
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy()");
        try {
            if (initHandler != null) {
                initHandler.removeCallbacksAndMessages(null);
            }

            if (heartbeatHandler != null) {
                heartbeatHandler.removeCallbacksAndMessages(null);
            }

            if(antiAddictionHandler!=null){
                antiAddictionHandler.removeCallbacksAndMessages(null);
            }

            if (upgradeHandler != null) {
                upgradeHandler.removeCallbacksAndMessages(null);
            }
            if (exitHandler!=null){
                exitHandler.removeCallbacksAndMessages(null);
            }

            if (xiPuLoginDialog != null) {
                xiPuLoginDialog.dismiss();
                xiPuLoginDialog = null;
            }
            if (mRedBallIV != null) {
                mRedBallIV.removeNavigationListener();
            }

            isInit = false;
            isNeedRun = false;
            DialogUtil.getInstance().releaseDialog();
            viewDismiss();
            XPSensorEventListener.getInstance(activity).stop();
            setMarqueeStatus(false);
            ParamUtil.setIsRunIdentityJob(false); //关闭实名认证的轮询
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mRunRequestThread = null;
            mSendHeartbeatThread = null;
        }

    }

    /**
     * Dismisses the dialog only when it is showing, and always clears the reference.
     */
    private void viewDismiss() {
        if (mXiPuDialog != null) {
            if (mXiPuDialog.isShowing()) mXiPuDialog.dismiss();
        }
        if (mBallIV != null && mBallIV.popupWindow != null) {
            mBallIV.popupWindow.dismiss();
        }
        mXiPuDialog = null;
    }

    //退出handler
    private Handler exitHandler = new Handler() {
        // Message 4004 comes from the exit dialog built in exitShow. The start flag is cleared and
        // the marquee stopped before the game's exit callback runs.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4004:
                    //退出
                    ParamUtil.setIsStart(false);
                    stopMarqueeThread();
                    mCallback.exit();
                    break;
            }
        }
    };

    /**
     * 退出弹框
     */
    public void exitShow() {
        if(!mActivity.isFinishing()){
            DialogUtil.getInstance().createExitDialog(mActivity, exitHandler).show();
        }
    }

    /**
     * 打开用户中心
     */
    private void showUserCenter(Activity activity) {
        // Opens the user center page in BrowserActivity, passing the URL under the "url" extra.
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra("url", XiPuConfigInfo.USERCENTER);
        activity.startActivity(intent);
    }

    /**
     * 停止跑马灯轮询
     */
    private void stopMarqueeThread() {
        Log.d(TAG, "stopMarqueeThread()");
        mMarqueeCycle = false;
        ThreadManager.getInstance().getSinglePoolThread().shutdown();
    }

    @Override
    synchronized public XiPuSDKCallback getCallback() {
        return mCallback;
    }

    public String getWxAppId() {
        return ParamUtil.getWxAppID();
    }

    /**
     * Only flips the loop flag; a running marquee loop ends on its next check, while a banner
     * already on screen stays until it finishes or is closed.
     */
    public void setMarqueeStatus(boolean marqueeCycle) {
        this.mMarqueeCycle = marqueeCycle;
    }

    /**
     * 开启跑马灯定时任务
     */
    synchronized public void startMarqueeTimedJob() {
        Log.d(TAG, "startMarqueeTimedJob()");
        if (ParamUtil.getMarqueeModel() == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // each login builds its bar from its own announcement
                if (mMarqueeRoot != null) ((ViewGroup) mMarqueeRoot.getParent()).removeView(mMarqueeRoot);
                mMarqueeRoot = null;
            }
        });
        // Runs after the removal task has been posted; when called off the main thread, that
        // removal may actually run later than this line.
        initMarqueeParam();
        Runnable marqueeRunnable = new Runnable() {
            @Override
            public void run() {
                //外界可以操作循环的开关
                while (mMarqueeCycle) {
                    try {
                        checkMarqueeRule(ParamUtil.getMarqueeModel());
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mMarqueeCycle = false;
                    }
                }
            }
        };
        ThreadManager.getInstance().getSinglePoolThread().execute(marqueeRunnable);
    }

    /**
     * 初始化跑马灯开关及时间间隔参数
     */
    private void initMarqueeParam() {
        Log.d(TAG, "initMarqueeParam()");
        mMarqueeSwitch = true;
        mMarqueeCycle = true;
        try {
            // The play count is kept per day under a key built from the date string, so it starts
            // again at zero each day.
            int marquee_cycles = (int) SPUtil.getInstance().get("xp_marquee_" + DateUtils.dayStr(System.currentTimeMillis()) + "_cycles", 0);
            if (marquee_cycles > 0) {
                mMarqueeIntervalTime = ParamUtil.getMarqueeModel().getInterval() * 1000 * 60;
            } else {
                mMarqueeIntervalTime = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mMarqueeIntervalTime = 0; //分钟时间间隔
        }
    }

    /**
     * 根据参数进行规则判断
     */
    private void checkMarqueeRule(MarqueeModel marqueeEntity) {
        // A tick goes on only if today falls between the start and end dates as
        // DateUtils.compareDateTime judges them, and the current time lies between today's start
        // time (inclusive) and end time (exclusive).
        if (!mMarqueeSwitch) return; //如果点击过关闭和跳转, 本次登录就不再显示
        long now = System.currentTimeMillis();
        //判断日期
        boolean checkDate = DateUtils.compareDateTime(DateUtils.dayStr(now), marqueeEntity.getStart_date(), "yyyy-MM-dd")
                && DateUtils.compareDateTime(marqueeEntity.getEnd_date(), DateUtils.dayStr(now), "yyyy-MM-dd");
        if (!checkDate) return;
        //判断时间
        boolean checkTime = now >= DateUtils.dateToStamp(DateUtils.dayStr(now) + " " + marqueeEntity.getStart_time())
                && now < DateUtils.dateToStamp(DateUtils.dayStr(now) + " " + marqueeEntity.getEnd_time());
        if (!checkTime) return;
        //判断次数
        int marquee_cycles = (int) SPUtil.getInstance().get("xp_marquee_" + DateUtils.dayStr(now) + "_cycles", 0);
        // A zero count with a countdown still running means the day's counter was reset, so the
        // countdown is cleared and the first play of the new day is not delayed.
        if (marquee_cycles == 0 && mMarqueeIntervalTime > 0) {
            mMarqueeIntervalTime = 0; //当次数被清空的时候要重新init
            Log.d(TAG_MARQUEE, "marquee circle_times done init interval ");
        }
        if (marquee_cycles < marqueeEntity.getCircle_times()) {
            //判断间隔时间
            if (mMarqueeIntervalTime > 0) mMarqueeIntervalTime = mMarqueeIntervalTime - 1000;  //减掉一秒
            if (mMarqueeIntervalTime <= 0) {
                // Called again on every tick while the countdown is at zero; showMarqueeView
                // returns early while the banner is visible, and onStop sets a new countdown.
                showMarqueeView(marqueeEntity.getDistance_x(), marqueeEntity.getDistance_y(),
                        marqueeEntity.getInterval(), marqueeEntity.getContent(), marqueeEntity.getLink());
            }
        } else {
            Log.d(TAG_MARQUEE, "marquee circle_times done");
        }
    }

    /**
     * 初始化显示跑马灯
     *
     * @param x            相对横坐标（满分100）
     * @param y            相对纵坐标（满分100）
     * @param interval     时间间隔（分钟）
     * @param marqueeText  显示文本内容
     * @param jump_address 跳转链接地址
     */
    private void showMarqueeView(final int x, final int y, final int interval, final String marqueeText, final String jump_address) {
        // Builds the banner once on the UI thread and, after that, only shows it again when it is
        // hidden. The width is x percent of the screen width when x is 10 or more, and x tenths
        // below that: x=80 gives 0.8 of the width, x=5 gives 0.5. The top margin follows the same
        // rule for y and the screen height.
        Log.d(TAG, "showMarqueeView()");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMarqueeRoot == null || mMarqueeTextView == null) {
                    ViewGroup contentRoot = (ViewGroup) mActivity.findViewById(android.R.id.content);
                    mMarqueeRoot = new LinearLayout(mActivity);
                    mMarqueeRoot.setGravity(Gravity.CENTER_HORIZONTAL);
                    int width = x >= 10 ? 100 : 10;
                    int height = y >= 10 ? 100 : 10;

                    mMarquee_Animation_in = AnimationUtils.loadAnimation(mActivity,
                            SOCommonUtil.getRes4Anim(mActivity, "xp_marquee_in"));
                    // Scrolling starts only when the slide-in animation ends, so the text does not
                    // move while the bar is still entering.
                    mMarquee_Animation_in.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mMarqueeTextView.startScroll();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    //跑马灯总区域
                    LinearLayout container = new LinearLayout(mActivity);
                    container.setBackgroundResource(
                            SOCommonUtil.getRes4Dra(mActivity, "xp_bg_marquee"));
                    LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                            (int) (((double) x / width) * SODensityUtil.getScreenWidth(mActivity)),
                            SODensityUtil.dip2px(mActivity, 35));
                    containerParams.topMargin = (int) (((double) y / height) * SODensityUtil.getScreenHeight(mActivity));
                    container.setLayoutParams(containerParams);
                    container.setGravity(Gravity.CENTER_VERTICAL);

                    //喇叭
                    ImageView hornView = new ImageView(mActivity);
                    LinearLayout.LayoutParams hornParams = new LinearLayout.LayoutParams(
                            SODensityUtil.dip2px(mActivity, 25), SODensityUtil.dip2px(mActivity, 25));
                    hornParams.leftMargin = SODensityUtil.dip2px(mActivity, 6);
                    hornView.setLayoutParams(hornParams);
                    hornView.setImageResource(
                            SOCommonUtil.getRes4Dra(mActivity, "xp_marquee_list"));
                    // The cast needs the horn resource to be an animation-list drawable; the horn
                    // is started on each show and stopped whenever the bar hides.
                    mMarquee_horn_drawable = (AnimationDrawable) hornView.getDrawable();

                    //跑马灯文本
                    mMarqueeTextView = new MarqueeTextView(mActivity);
                    LinearLayout.LayoutParams marqueeTextViewParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                    marqueeTextViewParams.topMargin = SODensityUtil.dip2px(mActivity, 2);
                    marqueeTextViewParams.leftMargin = SODensityUtil.dip2px(mActivity, 8);
                    marqueeTextViewParams.rightMargin = SODensityUtil.dip2px(mActivity, 8);
                    mMarqueeTextView.setLayoutParams(marqueeTextViewParams);
                    mMarqueeTextView.setGravity(Gravity.CENTER_VERTICAL);
                    mMarqueeTextView.setContent(marqueeText);
                    mMarqueeTextView.setTextColor(Color.parseColor("#FFFFFF"));
                    mMarqueeTextView.setTextSize(14);
                    //播放结束后记录次数
                    mMarqueeTextView.setMarqueeListener(new MarqueeTextView.onMarqueeStatusListener() {
                        @Override
                        public void onStop() {
                            Log.d(TAG_MARQUEE, "marquee play stop");
                            if (mMarqueeRoot != null && mMarqueeRoot.getVisibility() == View.VISIBLE) {
                                mMarqueeRoot.setVisibility(View.GONE); //当次循环结束
                                mMarqueeTextView.stopScroll();
                                mMarquee_horn_drawable.stop();
                                setMarqueeNextPlayParam(interval);
                            }
                        }
                    });

                    //设置点击跳转
                    mMarqueeTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG_MARQUEE, "click marquee jump url");
                            if (mMarqueeRoot != null && mMarqueeRoot.getVisibility() == View.VISIBLE) {
                                mMarqueeRoot.setVisibility(View.GONE); //当次循环结束
                                mMarqueeTextView.stopScroll();
                                mMarquee_horn_drawable.stop();
                                mMarqueeSwitch = false;
                            }
                            if (!TextUtils.isEmpty(jump_address)) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(jump_address));
                                mActivity.startActivity(intent);
                            }
                        }
                    });

                    //关闭按钮
                    ImageView closeView = new ImageView(mActivity);
                    LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(SODensityUtil.dip2px(mActivity, 25), SODensityUtil.dip2px(mActivity, 25));
                    closeParams.rightMargin = SODensityUtil.dip2px(mActivity, 6);
                    closeView.setLayoutParams(closeParams);
                    closeView.setImageResource(
                            SOCommonUtil.getRes4Mip(mActivity, "xp_marquee_close"));
                    // Closing hides the bar and switches the banner off for the session without
                    // counting a play.
                    closeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG_MARQUEE, "click marquee close");
                            if (mMarqueeRoot != null && mMarqueeRoot.getVisibility() == View.VISIBLE) {
                                mMarqueeRoot.setVisibility(View.GONE); //当次循环结束
                                mMarqueeTextView.stopScroll();
                                mMarquee_horn_drawable.stop();
                                mMarqueeSwitch = false;
                            }
                        }
                    });
                    container.addView(hornView);
                    container.addView(mMarqueeTextView);
                    container.addView(closeView);
                    mMarqueeRoot.addView(container);
                    // Added as the last child of the content root, so it draws above the game's
                    // own views.
                    contentRoot.addView(mMarqueeRoot);
                } else {
                    //正在显示时不重复播放
                    if (mMarqueeRoot.getVisibility() != View.GONE) return;
                    mMarqueeRoot.setVisibility(View.VISIBLE);
                }

                mMarqueeRoot.startAnimation(mMarquee_Animation_in);
                mMarquee_horn_drawable.start();
            }
        });
    }


    /**
     * Separate tag for marquee logs.
     */
    private static final String TAG_MARQUEE = "Marquee_TAG";

    /**
     * 设置跑马灯下一次播出的参数
     */
    private void setMarqueeNextPlayParam(int interval) {
        Log.d(TAG, "setMarqueeNextPlayParam()");
        long now = System.currentTimeMillis();
        int cycles = 1 + (int) SPUtil.getInstance().get("xp_marquee_" + DateUtils.dayStr(now) + "_cycles", 0);
        SPUtil.getInstance().put("xp_marquee_" + DateUtils.dayStr(now) + "_cycles", cycles);
        //设置下一次间隔
        mMarqueeIntervalTime = interval * 1000 * 60;
    }


    // 开启实名认证定时任务
    synchronized public void startShowIdentityTimedJob() {
        Log.d(TAG, "startShowIdentityTimedJob()");
        ParamUtil.setIsRunIdentityJob(true);
        if (ParamUtil.getUserModel() == null) {
            return;
        }
        Runnable identityRunnable = new Runnable() {
            @Override
            public void run() {
                //外界可以操作循环的开关
                while (ParamUtil.isIsRunIdentityJob()) {
                    try {
                        checkIdentityTime();
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "IdentityTimedJobError：" + e.getMessage());
                        ParamUtil.setIsRunIdentityJob(false);
                    }
                }
            }
        };
        ThreadManager.getInstance().getIdentityPoolThread().execute(identityRunnable);
    }


    /**
     * 限制登录规则--累计计时1小时后打开url(本地)
     */
    private void checkIdentityTime() {
        // A per-openid counter in SPUtil grows by one on each one-second tick and is kept across
        // sessions. Once it reaches 3600 it stops growing, and the forced identity URL from the
        // config is opened on every following tick.
        int elapsedSeconds = (int) SPUtil.getInstance().get("xp_show_identity_" + ParamUtil.getUserModel().getOpenid(), 0);
        if (elapsedSeconds >= 3600) { //1小时
            String url = ParamUtil.getConfigModel().getForce_identity_url();
            XiPuUtil.openUrl(mActivity, url, false);
        } else {
            elapsedSeconds = elapsedSeconds + 1;
            SPUtil.getInstance().put("xp_show_identity_" + ParamUtil.getUserModel().getOpenid(), elapsedSeconds);
        }
    }

    /**
     * 展示 实名认证
     */
    private void identity(Activity activity){
        // Opens the config's identity URL; without a loaded config it only logs and shows a toast.
        Log.d(TAG, "identity()");
        ConfigModel configModel = ParamUtil.getConfigModel();
        if(configModel!=null){
            XiPuUtil.openUrl(activity,configModel.getIdentity_url(),true);
        }else {
            Log.d(TAG, "identity() ConfigModel null no openUrl");
            SOToastUtil.showShort("config为null");
        }
    }

    /**
     * 初始化 点击悬浮球
     * ballLocation：悬浮球位置
     */
    @SuppressLint({"InflateParams", "UseSparseArrays", "NewApi"})
    synchronized public void showBallMenu(final Activity activity, int ballLocation) {
        Log.d(TAG, "showBallMenu()");
        if (ParamUtil.isUseRedBagVersion()){
            initRedBagMenu(activity, ballLocation);
        }else {
            initXiPuMenu(activity, ballLocation);
        }
    }

    @SuppressLint({"InflateParams", "UseSparseArrays", "NewApi"})
    synchronized private void initXiPuMenu(final Activity activity, final int ballLocation){
        Log.d(TAG, "initXiPuMenu()");
        mBallLocation = ballLocation;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ParamUtil.getUserModel() == null) {
                    return;
                }
                if (mBallIV != null) hideBallMenu();
                final ViewGroup contentRoot = (ViewGroup) activity.findViewById(android.R.id.content);

                final RelativeLayout layout = new RelativeLayout(activity);
                //提示移动的提示
                final RelativeLayout tipLayout = new RelativeLayout(activity);
                RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        SODensityUtil.dip2px(activity,56));
                tipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                tipLayout.setBackground(activity.getResources().getDrawable(SOCommonUtil.getRes4Dra(activity, "xp_shadow_tip_ball")));
                tipLayout.setLayoutParams(tipParams);

                TextView tipTextView = new TextView(activity);
                RelativeLayout.LayoutParams tipTextParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                tipTextParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                tipTextView.setText(SOCommonUtil.S(activity, "xp_tip_move_ball"));
                tipTextView.setTextColor(Color.WHITE);
                tipTextView.setTextSize(12);
                tipTextView.setLayoutParams(tipTextParams);

                tipLayout.addView(tipTextView);


                mBallIV = new MenuBallImageView(activity, ballLocation, new XiPuBallMoveListener() {
                    @Override
                    public void onShake() {
                        XiPuSDK.getInstance().hideBallMenu();
                        XiPuSDK.getInstance().showBallMenu(activity, mBallLocation);
                    }

                    @Override
                    public void showTips() {
                        tipLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void hideTips() {
                        tipLayout.setVisibility(View.GONE);
                    }

                });
                tipLayout.setVisibility(View.GONE);
                mBallIV.setClickable(true);
                mBallIV.setNavigationListener(new MenuBallImageView.NavigationListener() {
                    // Starts at -1 so that the first layout pass always updates the ball's
                    // position.
                    int old_width = -1;

                    @Override
                    public void onGlobalLayout() {
                        // The listener acts only when the content width changes. A content width
                        // below the real screen width, such as 1000 against 1080, means a
                        // navigation bar is showing, and the ball adjusts its position for it.
                        if (old_width == contentRoot.getWidth()) return;
                        old_width = contentRoot.getWidth();
                        boolean isScreenChange = contentRoot.getWidth() != SODensityUtil.getRealWidth(mActivity);//屏幕不一致，导航栏出现
                        mBallIV.updateLocation(isScreenChange);
                    }
                });
                layout.addView(tipLayout);
                layout.addView(mBallIV);
                contentRoot.addView(layout);
            }
        });

    }


    @SuppressLint({"InflateParams", "UseSparseArrays", "NewApi"})
    synchronized private void initRedBagMenu(final Activity activity, final int ballLocation){
        Log.d(TAG, "initRedBagMenu()");
        mBallLocation = ballLocation;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ParamUtil.getUserModel() == null) {
                    return;
                }
                if (mRedBallIV != null) hideBallMenu();
                final ViewGroup contentRoot = (ViewGroup) activity.findViewById(android.R.id.content);

                final RelativeLayout layout = new RelativeLayout(activity);
                //提示移动的提示
                final RelativeLayout tipLayout = new RelativeLayout(activity);
                RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        SODensityUtil.dip2px(activity,56));
                tipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                tipLayout.setBackground(activity.getResources().getDrawable(SOCommonUtil.getRes4Dra(activity, "xp_shadow_tip_ball")));
                tipLayout.setLayoutParams(tipParams);

                TextView tipTextView = new TextView(activity);
                RelativeLayout.LayoutParams tipTextParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                tipTextParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                tipTextView.setText(SOCommonUtil.S(activity, "xp_tip_move_ball"));
                tipTextView.setTextColor(Color.WHITE);
                tipTextView.setTextSize(12);
                tipTextView.setLayoutParams(tipTextParams);

                tipLayout.addView(tipTextView);


                mRedBallIV = new MenuRedBagBall(activity, ballLocation, new XiPuBallMoveListener() {
                    @Override
                    public void onShake() {
                        XiPuSDK.getInstance().hideBallMenu();
                        XiPuSDK.getInstance().showBallMenu(activity, mBallLocation);
                    }

                    @Override
                    public void showTips() {
                        tipLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void hideTips() {
                        tipLayout.setVisibility(View.GONE);
                    }

                });

                tipLayout.setVisibility(View.GONE);
                mRedBallIV.setClickable(true);
                mRedBallIV.setNavigationListener(new MenuRedBagBall.NavigationListener() {
                    int old_width = -1;

                    @Override
                    public void onGlobalLayout() {
                        if (old_width == contentRoot.getWidth()) return;
                        old_width = contentRoot.getWidth();
                        boolean isScreenChange = contentRoot.getWidth() != SODensityUtil.getRealWidth(mActivity);//屏幕不一致，导航栏出现
                        mRedBallIV.updateLocation(isScreenChange);
                    }
                });
                layout.addView(tipLayout);
                layout.addView(mRedBallIV);
                contentRoot.addView(layout);
            }
        });

    }

    /**
     * Removes each ball's wrapping layout from the content root and clears the field. If a ball is
     * not attached, the method returns early and keeps the reference, which also skips the red-bag
     * branch.
     */
    public void hideBallMenu() {
        Log.d(TAG, "hideBallMenu()");
        if (mBallIV != null) {
            if (mBallIV.popupWindow != null) mBallIV.popupWindow.dismiss();
            mBallIV.removeNavigationListener();
            RelativeLayout container = (RelativeLayout) mBallIV.getParent();
            if (container == null) return;
            ViewGroup root = (ViewGroup) container.getParent();
            if (root == null) return;
            root.removeView(container);
            mBallIV = null;
        }

        if (mRedBallIV != null) {
            mRedBallIV.removeNavigationListener();
            RelativeLayout container = (RelativeLayout) mRedBallIV.getParent();
            if (container == null) return;
            ViewGroup root = (ViewGroup) container.getParent();
            if (root == null) return;
            root.removeView(container);
            mRedBallIV = null;
        }
    }

    @Override
    public synchronized void welcome(Activity activity, int screenType) {
        Log.d(TAG, "welcome()");
        ParamUtil.setScreenType(screenType);
        if (ParamUtil.isUseSplash()) {
            ParamUtil.setIsUserSplashDestroy(false);
            activity.startActivity(new Intent(activity, WelcomeActivity.class));
        }
    }

    // 是否缺少所需权限
    private boolean isUnCheckPermissions(Activity activity) {
        if (mPermissionsChecker == null) mPermissionsChecker = new PermissionsChecker(activity);
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            return true;
        }
        return false;
    }

}
