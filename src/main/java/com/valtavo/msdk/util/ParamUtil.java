/*
 * Holds process-wide SDK state in static fields: startup configuration, the logged-in user and
 * role, identity-verification flags, server-supplied models and the saved account list. loadConfig
 * should run first; it fills the channel, app id, secret and feature switches from saved
 * preferences, manifest meta-data and marker entries inside the APK. getCommonParams then builds
 * the shared request parameters from cached device info, the channel and the oaid or kid. The
 * saved account list lives in memory: loadUserList reads it from two mirrored files in a
 * versioned, encrypted format, and persistUserList rewrites both after every change.
 */
package com.valtavo.msdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODeviceEntity;
import com.startobj.util.device.SODeviceUtils;
import com.startobj.util.file.SOFileUtil;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.toast.SOToastUtil;
import com.valtavo.msdk.model.AnnouncementModel;
import com.valtavo.msdk.model.AntiAddictionModel;
import com.valtavo.msdk.model.AuthenticationModel;
import com.valtavo.msdk.model.BallMenuModel;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.model.MarqueeModel;
import com.valtavo.msdk.model.RoleModel;
import com.valtavo.msdk.model.UserModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Every member is static, so a value set here is seen by all callers in the process until it is
 * set again or the process ends.
 */
public class ParamUtil {
    public static final String REGISTER_PHONE = "Register_phone";
    public static final String REGISTER_ACCOUNT = "Register_account";

    private static String mChannel;
    private static String mAppID;
    private static String mAppSecret;
    private static String mWxAppID;

    /**
     * These are the values loadConfig accepts from an APK entry named META-INF/sdk_type_<value>;
     * any other value, or no entry, leaves mSdkType at XI_PU_SDK.
     */
    public static final String XI_PU_SDK = "xp";
    public static final String YIN_WAN_SDK = "yw";
    public static final String REN_WAN_SDK = "rw";
    private static String mSdkType;

    private static int mScreenType;
    private static UserModel mUserModel;
    private static RoleModel mLoginRoleEntity;
    private static SODeviceEntity mDeviceEntity;
    private static String mOldOpenid;
    /**
     * Only loadConfig sets this, to true, and only when no channel was found and the "demo"
     * fallback was used; nothing here sets it back to false.
     */
    public static boolean isDebug = false;

    /**
     * After loadConfig this is true only if an APK entry or meta-data enabled it and both the jrtt
     * app name and channel are non-empty.
     */
    public static boolean isUseJrtt() {
        return mIsUseJrtt;
    }

    private static boolean mIsUseJrtt;

    public static String getJrttAppName() {
        return mJrttAppName;
    }

    private static String mJrttAppName;

    /**
     * This is 0 when loadConfig found no xp_jrtt_aid meta-data, because Bundle.getInt defaults to
     * 0.
     */
    public static int getJrttAid() {
        return mJrttAid;
    }

    private static int mJrttAid;

    public static String getJrttChannel() {
        return mJrttChannel;
    }

    private static String mJrttChannel;

    /**
     * When this key is empty, loadConfig forces isUseTuia to false.
     */
    public static String getTuiaAdvertKey() {
        return mTuiaAdvertKey;
    }

    private static String mTuiaAdvertKey;
    private static boolean mIsUseTuia;

    public static MarqueeModel getMarqueeModel() {
        return mMarqueeModel;
    }

    public static void setMarqueeModel(MarqueeModel marqueeModel) {
        mMarqueeModel = marqueeModel;
    }

    private static MarqueeModel mMarqueeModel;
    private static ConfigModel mConfigModel;
    public static ConfigModel getConfigModel() {
        return mConfigModel;
    }

    public static void setConfigModel(ConfigModel configModel) {
        mConfigModel = configModel;
    }
    private static AuthenticationModel authenticationModel;
    public static void setAuthenticationModel(AuthenticationModel authenticationModel) {
        ParamUtil.authenticationModel = authenticationModel;
    }
    public static AuthenticationModel getAuthenticationModel() {
        return authenticationModel;
    }
    
    public static final int IDENTITY_TIME = 3600;

    public static boolean isIsRunIdentityJob() {
        return isRunIdentityJob;
    }

    public static void setIsRunIdentityJob(boolean isRunIdentityJob) {
        ParamUtil.isRunIdentityJob = isRunIdentityJob;
    }

    /**
     * Starts as true, so the job counts as enabled until a caller stores false.
     */
    private static boolean isRunIdentityJob=true;//实名认证线程是否开启

    public static boolean isIsStart() {
        return isStart;
    }

    public static void setIsStart(boolean isStart) {
        ParamUtil.isStart = isStart;
        Log.e("sendHeartbeat", "setIsStart: "+isStart );
    }

    /**
     * The field is volatile, so a value written on one thread through setIsStart is visible to
     * reads on other threads. setIsStart also logs each change at error level.
     */
    private static volatile boolean isStart =false;

    public static boolean isUserSplashDestroy() {
        return mIsUserSplashDestroy;
    }

    public static void setIsUserSplashDestroy(boolean isUserSplashDestroy) {
        ParamUtil.mIsUserSplashDestroy = isUserSplashDestroy;
    }

    private static boolean mIsUserSplashDestroy;

    public static boolean isUseSplash() {
        return mIsUseSplash;
    }

    private static boolean mIsUseSplash;

    private static AntiAddictionModel mAntiAddictionModel;
    public static AntiAddictionModel getAntiAddictionModel() {
        return mAntiAddictionModel;
    }
    public static void setAntiAddictionModel(AntiAddictionModel antiAddictionModel) {
        mAntiAddictionModel = antiAddictionModel;
    }

    /**
     * A null or empty status reads as "0".
     */
    public static String getIdentityStatus() {
        return TextUtils.isEmpty(mIdentityStatus)?"0":mIdentityStatus;
    }

    public static void setIdentityStatus(String identityStatus) {
        mIdentityStatus = identityStatus;
    }

    private static String mIdentityStatus;//实名认证状态

    /**
     * Unlike the other identity flags, an unset value reads as "1", so the entry counts as shown
     * until a caller stores another value.
     */
    public static String getShowIdentity() {
        return TextUtils.isEmpty(mShowIdentity)?"1":mShowIdentity;
    }

    public static void setShowIdentity(String showIdentity) {
        mShowIdentity = showIdentity;
    }

    private static String mShowIdentity;//实名认证入口开关

    public static String getForceIdentity() {
        return TextUtils.isEmpty(mForceIdentity)?"0":mForceIdentity;
    }

    public static void setForceIdentity(String forceIdentity) {
        mForceIdentity = forceIdentity;
    }

    private static String mForceIdentity;//强制实名认证开关



    public static String getNeedIdentity() {
        return TextUtils.isEmpty(mNeedIdentity)?"0":mNeedIdentity;
    }

    public static void setNeedIdentity(String needIdentity) {
        mNeedIdentity = needIdentity;
    }

    private static String mNeedIdentity;//实名认证开关

    /**
     * A null or empty value reads as "0", the same as the other unset identity switches.
     */
    public static String getNeedBind() {
        return TextUtils.isEmpty(mNeedBind)?"0":mNeedBind;
    }

    public static void setNeedBind(String needBind) {
        mNeedBind = needBind;
    }

    private static String mNeedBind;
    private static String randomAccount;//随机获得的用户名
    private static String randomPassword;//随机获得的密码

    public static int getScreenType() {
        return mScreenType;
    }

    public static void setScreenType(int screenType) {
        mScreenType = screenType;
    }

    private static String mOldName;

    private static boolean mIsActivate;
    private static Thread mGetIPThread;
    private static String mIp;
    private static String oaid;
    private static HashMap<String, String> mCommonParams;

    public static boolean isUseRedBagVersion() {
        return mIsUseRedBagVersion;
    }

    private static boolean mIsUseRedBagVersion;

    public static String getOldOpenid() {
        return mOldOpenid;
    }

    public static void setOldOpenid(String oldOpenid) {
        mOldOpenid = oldOpenid;
    }

    public static String getOldName() {
        return mOldName;
    }

    public static void setOldName(String oldName) {
        mOldName = oldName;
    }

    public static boolean isUseTuia() {
        return mIsUseTuia;
    }

    public static RoleModel getLoginRoleEntity() {
        return mLoginRoleEntity;
    }

    public static void setLoginRoleEntity(RoleModel loginRoleEntity) {
        mLoginRoleEntity = loginRoleEntity;
    }

    private static AnnouncementModel mAnnouncementModel;

    public static AnnouncementModel getAnnouncementModel() {
        return mAnnouncementModel;
    }

    public static void setAnnouncementModel(AnnouncementModel announcementModel) {
        mAnnouncementModel = announcementModel;
    }

    /**
     * The account and password below never return null; unset values come back as "".
     */
    public static String getRandomAccount() {
        return TextUtils.isEmpty(randomAccount) ? "" : randomAccount;
    }

    public static void setRandomAccount(String randomAccount) {
        ParamUtil.randomAccount = randomAccount;
    }

    public static String getRandomPassword() {
        return TextUtils.isEmpty(randomPassword) ? "" : randomPassword;
    }

    public static void setRandomPassword(String randomPassword) {
        ParamUtil.randomPassword = randomPassword;
    }

    /**
     * 程序所有用户
     */
    private static List<UserModel> mUserModelList = new ArrayList<>();

    /**
     * Writes the same payload to the app's private files directory and to the path
     * SOFileUtil.obtainFilePath gives under "sysgem". loadUserList reads from either copy. Any
     * exception is printed and swallowed, so the in-memory list can already hold changes the files
     * do not.
     */
    private static void persistUserList(Activity context) {
        Log.d("XiPuSDK_TAG", "persistUserList");
        try {
            String sourcePath = context.getFilesDir() + File.separator + "qq_acc.info";
            String targetPath = SOFileUtil
                    .obtainFilePath(context, "sysgem", "qq_acc.info");
            // The format is "log_msg:" + "[v1]" + encrypted JSON. loadUserList finds the version
            // between the brackets and decrypts the text after "]", so changing this prefix also
            // requires changing that parser.
            String sourceData = "log_msg:[v1]" + SOFileUtil.encrypt(JSON.toJSONString(mUserModelList));
            String [] filePathArray = new String[2];
            filePathArray[0] = sourcePath;
            filePathArray[1] = targetPath;
            for  (int i = 0; i < filePathArray.length; i++) {
                SOFileUtil.writeFileSdcardFile(filePathArray[i], sourceData, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * @param context
     * 加载账号列表
     */
    public static void loadUserList(Activity context) {
        // Returns early without a usable context, which leaves the current list untouched.
        Log.d("XiPuSDK_TAG", "loadUserList()");
        if (!SOCommonUtil.hasContext(context)) {
            return;
        }
        try {
            String targetPath = SOFileUtil
                    .obtainFilePath(context, "sysgem", "qq_acc.info");
            String sourcePath = context.getFilesDir() + File.separator + "qq_acc.info";
            String data = "";
            // The "sysgem" copy wins when it exists. A missing private copy is recreated from it,
            // and if only the private copy exists it is copied to the "sysgem" path, so after one
            // load both locations normally hold the same data.
            if (SOFileUtil.isFileExist(targetPath)) {
                // targetPath路径优先，同时保存一份数据到sourcePath路径
                data = SOFileUtil.readFileSdcardFile(targetPath);
                if (!SOFileUtil.isFileExist(sourcePath) && !TextUtils.isEmpty(data)) {
                    SOFileUtil.writeFileSdcardFile(sourcePath, data, false);
                }
            } else {
                if (SOFileUtil.isFileExist(sourcePath)) {
                    // 如果data不为空，同时保存一份数据到targetPath路径
                    data = SOFileUtil.readFileSdcardFile(sourcePath);
                    if (!TextUtils.isEmpty(data)) {
                        SOFileUtil.writeFileSdcardFile(targetPath, data, false);
                    }
                }
            }

            // Nothing stored leaves mUserModelList as it was, which is an empty ArrayList on first
            // use.
            if (TextUtils.isEmpty(data)) {
                return;
            }
            // 兼容处理，老版本没有存版本号，新版本存了版本号
            int versionStartIndex = data.indexOf("[") + 1;
            int versionEndIndex = data.indexOf("]");
            String version = "";
            if (versionEndIndex != -1) {
                version = data.substring(versionStartIndex, versionEndIndex);
            }

            // Any version other than "v1" or none deletes both copies and returns, so that data is
            // discarded instead of being decrypted.
            if (!"v1".equals(version) && !"".equals(version)) {
                // 如果不是v1加密版本，清除两处文件
                SOFileUtil.deleteFile(targetPath);
                SOFileUtil.deleteFile(sourcePath);
                return;
            }

            // 如果版本号为空，就去掉log_msg前缀
            String content;
            // Data without a version still starts with "log_msg:", so the 8 characters of that
            // prefix are cut before decrypting.
            if ("".equals(version)) {
                content = data.substring("log_msg:".length());
            } else {
                content = data.substring(versionEndIndex + 1);
            }
            // 解密字符串
            content = SOFileUtil.decrypt(content);
            // This assigns a new list object. Lists obtained earlier from getUserModelList no
            // longer track the stored accounts.
            mUserModelList = JSON.parseArray(content, UserModel.class);
            // A null parse result becomes an empty list, so later size() and iteration calls need
            // no null check.
            if (mUserModelList == null) {
                mUserModelList = new ArrayList<>();
            }
            Log.d("XiPuSDK_TAG", "mUserModelList size" + mUserModelList.size());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list itself. Changes made through it alter in-memory state but are only
     * written to disk by a later persistUserList call.
     */
    public static List<UserModel> getUserModelList() {
        Log.d("getUserModelList", "getUserModelList() size" + mUserModelList.size());
        return mUserModelList;
    }

    /**
     * Refills the existing list object instead of replacing it, so earlier references from
     * getUserModelList see the new contents, and then both files are rewritten.
     */
    public static void setUserModelList(Activity activity, List<UserModel> lists) {
        mUserModelList.clear();
        mUserModelList.addAll(lists);
        persistUserList(activity);
    }

    /**
     * Moves the current user to the end of the list. The first entry with the same openid is
     * removed, then mUserModel is appended and the list is persisted. Example: with [A, B, C] and
     * current user B, the result is [A, C, B]. getOpenid is called on mUserModel and on every
     * entry, so none of them may be null.
     */
    public static void saveUserEntityList(Activity activity) {
        for (int i = 0; i < mUserModelList.size(); i++) {
            Log.d("getUserModelList", i + "saveUserEntityList" + mUserModelList.get(i).getOpenid()+"--???---"+mUserModel.getOpenid());
            if (mUserModelList.get(i).getOpenid().equals(mUserModel.getOpenid())) {
                Log.d("getUserModelList", "saveUserEntityList: remove");
                mUserModelList.remove(i);
                break;
            }
        }
        mUserModelList.add(mUserModel);
        Log.d("getUserModelList", "saveUserEntityList  add" + mUserModelList.size());
        persistUserList(activity);
    }

    private static List<BallMenuModel> mMenuModelList = new ArrayList<>();

    public static List<BallMenuModel> getMenuModelList() {
        return mMenuModelList;
    }

    /**
     * Stores the caller's list reference directly, unlike setUserModelList, which copies elements
     * into its own list.
     */
    public static void setMenuModelList(List<BallMenuModel> menuModelList) {
        mMenuModelList = menuModelList;
    }

    /**
     * Returns "" until loadConfig has run.
     */
    public static String getSdkType() {
        return TextUtils.isEmpty(mSdkType) ? "" : mSdkType;
    }


    /**
     * Makes a request only while no ConfigModel is stored, so calls made after setConfigModel has
     * a value do nothing.
     */
    public static void obtainConfig(Activity context, Handler handler) {
        if (getConfigModel() == null) {
            NetworkUtil.getInstance().obtainConfig(context, handler);
        }
    }

    public static String getPlatform()  {
        return "android";
    }

    public static String getAppID() {
        return mAppID;
    }

    public static void setAppID(String appID) {
        ParamUtil.mAppID = appID;
    }

    public static void setAppsecret(String appsecret) {
        ParamUtil.mAppSecret = appsecret;
    }

    public static String getAppsecret() {
        return mAppSecret;
    }

    /**
     * Holds null until the background lookup started by getCommonParams has finished.
     */
    public static String getIP() {
        Log.d("XiPuSDK_TAG", "ip======" + mIp);
        return mIp;
    }

    /**
     * Opens the installed APK as a zip and returns the name of the first entry starting with
     * "META-INF/" + channelPrefix, with that key removed. Example: the entry
     * "META-INF/channel_abc" with prefix "channel_" gives "abc". No match or an IOException gives
     * "". Each call scans the whole archive, and loadConfig calls this up to five times.
     */
    @SuppressLint("NewApi")
    public static String getChannelFromApk(Context context, String channelPrefix) {
        // 从apk包中获取
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        // 注意这里：默认放在meta-inf/里， 所以需要再拼接一下
        String key = "META-INF/" + channelPrefix;
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith(key)) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // replace removes every occurrence of the key in the entry name, not only the leading one.
        return ret.replace(key, "");
    }

    /**
     * Steps run in order inside one try. If one throws, for example because the manifest has no
     * meta-data and metaData is null, the catch ends the method and later fields keep their
     * previous values.
     */
    public static void loadConfig(Context context) {

        if (!SOCommonUtil.hasContext(context)) {
            return;
        }

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);

            /*
             * 一、渠道号
             * 先从配置中读取，没有则从APK包中获取
             */
            String savedChannel = getChannel(context);
            if (!TextUtils.isEmpty(savedChannel)) {
                mChannel = savedChannel;
            } else {
                mChannel = getChannelFromApk(context, "channel_");
            }
            // Neither source gave a channel, so "demo" is used, debug mode is switched on and a
            // long toast is shown.
            if (TextUtils.isEmpty(mChannel)) {
                mChannel = "demo"; // 默认渠道号
                isDebug = true;
                SOToastUtil
                        .showLong("此信息未配置[游戏渠道:mChannel]时提示，"
                                + "接入方请忽略!忽略!忽略!");
            }

            /*
             * 二、appid和appsecret
             * 从清单的meta-data中读取
             */
            mAppID = appInfo.metaData.getString("xp_appid");
            if (TextUtils.isEmpty(mAppID)) {
                SOToastUtil.showLong("此信息未配置[游戏ID:xp_appid]时提示");
            }

            mAppSecret = appInfo.metaData.getString("xp_appsecret");
            if (TextUtils.isEmpty(mAppSecret)) {
                SOToastUtil.showLong("此信息未配置[游戏密钥:xp_appsecret]时提示");
            }

            mWxAppID = appInfo.metaData.getString("xp_wx_appid");
            // jrtt开关优先取APK包中的配置，否则取meta-data
            String useJrtt = getChannelFromApk(context, "use_jrtt_");
            if (!TextUtils.isEmpty(useJrtt) && useJrtt.equals("true")) {
                mIsUseJrtt = true;
            } else {
                mIsUseJrtt = appInfo.metaData.getBoolean("xp_use_jrtt", false);
            }
            mJrttAppName = appInfo.metaData.getString("xp_jrtt_appname");
            mJrttChannel = appInfo.metaData.getString("xp_jrtt_channel");
            // Even when switched on, jrtt is turned off unless both the app name and the channel
            // are configured.
            if (TextUtils.isEmpty(mJrttAppName) || TextUtils.isEmpty(mJrttChannel)) {
                mIsUseJrtt = false;
            }
            mJrttAid = appInfo.metaData.getInt("xp_jrtt_aid");
            Log.d("XiPuSDK_TAG", "jrtt=" + (mIsUseJrtt ? "true" : "false"));

            // 推啊广告开关优先取APK包中的配置，否则取meta-data
            String useTuia = getChannelFromApk(context, "use_tuia_");
            if (!TextUtils.isEmpty(useTuia) && useTuia.equals("true")) {
                mIsUseTuia = true;
            } else {
                mIsUseTuia = appInfo.metaData.getBoolean("xp_use_tuia", false);
            }
            mTuiaAdvertKey = appInfo.metaData.getString("xp_tuia_advertkey");
            if (TextUtils.isEmpty(mTuiaAdvertKey)) {
                mIsUseTuia = false;
            }
            Log.d("XiPuSDK_TAG", "tuia=" + (mIsUseTuia ? "true" : "false"));

            // SDK类型由APK包中的配置决定，默认xp
            String sdkType = getChannelFromApk(context, "sdk_type_");
            mSdkType = XI_PU_SDK;
            if (!TextUtils.isEmpty(sdkType)){
                if (sdkType.equals(YIN_WAN_SDK)){
                    mSdkType = YIN_WAN_SDK;
                }else if (sdkType.equals(REN_WAN_SDK)){
                    mSdkType = REN_WAN_SDK;
                }
            }
            Log.d("XiPuSDK_TAG", "SdkType=" + mSdkType);

            // splash开关：APK包中的配置覆盖meta-data
            mIsUseSplash = appInfo.metaData.getBoolean("xp_use_splash");
            String useSplash = getChannelFromApk(context, "use_splash_");
            if (!TextUtils.isEmpty(useSplash)) {
                if (useSplash.equals("true")) {
                    mIsUseSplash = true;
                } else if (useSplash.equals("false")) {
                    mIsUseSplash = false;
                }
            }
            Log.d("XiPuSDK_TAG", "splash=" + (mIsUseSplash ? "true" : "false"));
            mIsUseRedBagVersion = appInfo.metaData.getBoolean("xp_use_redbag_version", false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("XiPuSDK_TAG", "配置清单读取 failed");
        }
    }

    /**
     * Returns "" rather than null when no user is logged in.
     */
    public static String getAccessToken() {
        return mUserModel != null ? mUserModel.getAccessToken() : "";
    }

    public static UserModel getUserModel() {
        return mUserModel;
    }

    public static void setUserModel(UserModel userModel) {
        mUserModel = userModel;
    }

    /**
     * Returns a fresh copy of a cached map, so callers can add request-specific keys without
     * changing the cache. Keys written by earlier calls stay in the cache.
     */
    public static HashMap<String, String> getCommonParams(final Context context) {
        // While the IP is unknown, a background lookup fills mIp for getIP; this call does not
        // wait for it. A new Thread is created only when there is none or the previous one has
        // finished, because a Thread can be started only once.
        if (mIp == null) {
            if (mGetIPThread == null || !mGetIPThread.isAlive()) {
                mGetIPThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        mIp = SODeviceUtils.getInstance().getIp3();
                    }
                });
            }
            if (!mGetIPThread.isAlive()) {
                mGetIPThread.start();
            }
        }
        if (mCommonParams == null) {
            mCommonParams = new HashMap<>();
        }
        try {
            // Device info is read once and cached. getKid, getUniqueKid and getOsVersionInfo also
            // read it, and getOsVersionInfo returns blanks until it is set.
            if (mDeviceEntity == null) {
                mDeviceEntity = SODeviceUtils.getInstance().acquireDeviceInfo(context);
            }
            mCommonParams.put("manufacturer", mDeviceEntity.getManufacturer());//厂商
            mCommonParams.put("model", mDeviceEntity.getModel());//型号
            mCommonParams.put("serial", mDeviceEntity.getSerial());//序列号
            mCommonParams.put("mac_address", mDeviceEntity.getMacAddress());//mac地址
            mCommonParams.put("imei", mDeviceEntity.getImei1());//IMEI/MEID
            mCommonParams.put("imei2", mDeviceEntity.getImei2());
            mCommonParams.put("meid1", mDeviceEntity.getMeid1());
            mCommonParams.put("meid2", mDeviceEntity.getMeid2());
            mCommonParams.put("network", mDeviceEntity.getNetwork());//网络类型
            mCommonParams.put("os_version_name", getOsVersionInfo()[0]);//移动操作系统
            mCommonParams.put("os_version", getOsVersionInfo()[1]);//移动操作系统版本
            mCommonParams.put("screen", mDeviceEntity.getScreen());//手机分辨率
            mCommonParams.put("android_id", mDeviceEntity.getAndroidID());// androidID
            mCommonParams.put("phone", mDeviceEntity.getPhone());//phone
            mCommonParams.put("app_version_code", "" + mDeviceEntity.getVersionCode());//app版本版本号
            mCommonParams.put("app_version_name", mDeviceEntity.getVersionName());//app版本名称
            mCommonParams.put("package_name", mDeviceEntity.getPackageName());//包名
            mCommonParams.put("location",  mDeviceEntity.getLocation());// 位置信息
            mCommonParams.put("sdk_version", "v1");
            mCommonParams.put("sdk_code", "64");
            mCommonParams.put("platform", getPlatform());
            mCommonParams.put("is_suit", XiPuUtil.isVirtualMachine(context) ? "1" : "0");
        } catch (Exception e) {
            Log.e("XiPuSDK_TAG", "getCommonParams" + e.getMessage());
        }
        // device_id is added only when SPUtil holds one, so it can be absent from the result.
        if (!TextUtils.isEmpty(SPUtil.getDeviceId())) {
            mCommonParams.put("device_id", SPUtil.getDeviceId());
        }
        // kid is the oaid when one is set, otherwise the file-backed value from getKid. Example:
        // with oaid "x", both kid and oaid are "x".
        mCommonParams.put("kid", TextUtils.isEmpty(getOaid()) ? getKid(context) : getOaid());
        mCommonParams.put("oaid", getOaid());
        mCommonParams.put("channel", getChannel());
        return new HashMap<>(mCommonParams);
    }

    /**
     * Makes the kid stick to the first value seen. If the "sysgem/android_id" file is missing, the
     * device kid (or "" without device info) is written to it and returned. Otherwise the file's
     * content is returned, or the device kid when the file is empty. A read or write IOException
     * is logged and the device kid is returned.
     */
    public static String getKid(Context context) {
        String kid = mDeviceEntity == null ? "" : mDeviceEntity.getKid();
        String kidPath = SOFileUtil.obtainFilePath(context, "sysgem", "android_id");
        String errorMsg = "";
        if (!SOFileUtil.isFileExist(kidPath)){
            errorMsg = "kid写入错误";
            try {
                SOFileUtil.writeFileSdcardFile(kidPath, kid, false);
            } catch (IOException e) {
                SOLogUtil.e("XiPuSDK_TAG", errorMsg, false);
            }
        } else {
            errorMsg = "kid读取错误";
            try {
                if (TextUtils.isEmpty(SOFileUtil.readFileSdcardFile(kidPath)) ){
                    return kid;
                } else {
                    return SOFileUtil.readFileSdcardFile(kidPath);
                }
            } catch (IOException e) {
                SOLogUtil.e("XiPuSDK_TAG", errorMsg, false);
            }
        }
        return kid;
    }

    /**
     * Looks for a stored kid first in the "sysgem/android_id" file, then in the "monkey" file. If
     * neither has content, the device kid is used and written to the "monkey" file. That last
     * branch dereferences mDeviceEntity, so device info must already be cached, for example by
     * getCommonParams.
     */
    public static String getUniqueKid(Activity context) {
        String path = SOFileUtil.obtainFilePath(context, "sysgem", "android_id");
        String monkeyPath = SOFileUtil.obtainFilePath(context, "android/data/com.valtavo.msdk",
                "monkey");
        String kid = "";
        try {
            if (SOFileUtil.isFileExist(path) && !TextUtils
                    .isEmpty(SOFileUtil.readFileSdcardFile(path))) {
                kid = SOFileUtil.readFileSdcardFile(path);
            } else if (SOFileUtil.isFileExist(monkeyPath) && !TextUtils
                    .isEmpty(SOFileUtil.readFileSdcardFile(monkeyPath))){
                kid = SOFileUtil.readFileSdcardFile(monkeyPath);
            }
            if (TextUtils.isEmpty(kid)) {
                kid = mDeviceEntity.getKid();
                // 写一份数据进去
                SOFileUtil.writeFileSdcardFile(monkeyPath, kid, false);
            }
        } catch (IOException e) {
            SOLogUtil.e("XiPuSDK_TAG", "kid读写错误", false);
        }
        return kid;
    }

    public static String getOaid() {
        return TextUtils.isEmpty(oaid) ? "" : oaid;
    }

    public static void setOaid(String oaid) {
        ParamUtil.oaid = oaid;
    }

    public static boolean isActivate() {
        return mIsActivate;
    }

    public static void setIsActivate(boolean isActivate) {
        ParamUtil.mIsActivate = isActivate;
    }

    public static String getChannel() {
        return mChannel;
    }

    /**
     * Persists the channel through SPUtil and updates the in-memory value, so getChannel()
     * reflects it at once.
     */
    public static void setChannel(Activity activity, String channel) {
        // 写到配置文件
        SPUtil.setChannel(activity, channel);
        // 改写全局
        mChannel = channel;
    }

    /**
     * Reads "xp_channel" from the "kwd_info" preferences and assigns it to mChannel even when it
     * is "". After this call, getChannel() returns what preferences hold rather than a value taken
     * from the APK.
     */
    public static String getChannel(Context context) {
        if (!SOCommonUtil.hasContext(context)) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("kwd_info",
                Context.MODE_PRIVATE);
        mChannel = sharedPreferences.getString("xp_channel", "");
        return mChannel;
    }

    public static String getWxAppID() {
        return mWxAppID;
    }

    public static void setWxAppID(String wxAppID) {
        ParamUtil.mWxAppID = wxAppID;
    }


    /**
     * Returns {name, code}, using "" for any value that is unknown. Both are "" until
     * getCommonParams has cached the device info, and getCommonParams calls this twice, once per
     * element.
     */
    public static String[] getOsVersionInfo() {
        String osName = "";
        String osVersion = "";
        if (mDeviceEntity == null) {
            return new String[] {osName, osVersion};
        }
        osName = mDeviceEntity.getOSVersionName();
        osVersion = mDeviceEntity.getOSVersionCode();
        osName = TextUtils.isEmpty(osName) ? "" : osName;
        osVersion = TextUtils.isEmpty(osVersion) ? "" : osVersion;
        return new String[] {osName, osVersion};
    }
}
