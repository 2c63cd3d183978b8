/*
 * Sets up the app process before any screen runs by starting the device-identifier library, the
 * toast and preference helpers, the config loader and several third-party SDKs. attachBaseContext
 * runs first and starts JLibrary, and onCreate then runs the remaining steps in a fixed order.
 * Bugly is set up after ParamUtil.loadConfig, and its strategy takes the channel from ParamUtil.
 * Failures in JLibrary or OAID setup are logged and swallowed so that startup continues.
 */
package com.valtavo.msdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.qq.gdt.action.GDTAction;
import com.startobj.util.toast.SOToastUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.valtavo.msdk.util.GDTUtils;
import com.valtavo.msdk.util.OaidHelper;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;

/**
 * 自定义Android Application
 */
public class XiPuSDKApplication extends Application {

    /**
     * initBugly
     */
    private void initBugly() {

        // Bugly相关配置
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel(ParamUtil.getChannel()); // 设置渠道
        strategy.setAppVersion("64"); // 设置版本名称
        // The third argument of initCrashReport is Bugly's debug flag, and the version string "64"
        // matches XiPuConfigInfo.SDK_CODE.
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true, strategy);
    }

    /**
     * OAID初始化
     */
    private void initOaid() {

        // Any exception from the OAID lookup is caught here, so a device that cannot supply an
        // identifier does not stop onCreate from reaching the GDT step.
        try {
            // initialize sdk
            new OaidHelper().getDeviceOaid(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("XiPuSDK_TAG", "oaid initialization failed");
        }
    }

    /**
     * 初始Android X5内核
     */
    private void initQbSdk() {

        // 初始化X5内核
        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isSuccess) {
                //x5內核初始化完成的回调
                Log.d("XiPuSDK_TAG", " onViewInitFinished is " + isSuccess);
            }

            // Only the view-init result is logged, and core-init completion does nothing.
            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), callback);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        try {
            // This runs from attachBaseContext, so the library starts before onCreate and before
            // every other step here.
            JLibrary.InitEntry(this);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("XiPuSDK_TAG", "JLibrary: 初始化失败" + e.getMessage());
        }
    }

    @Override
    public void onCreate() {
        // The order matters: SPUtil and ParamUtil are ready before Bugly reads the channel, and
        // GDT is started last with IDs that GDTUtils reads.
        super.onCreate();

        //初始化
        SOToastUtil.init(this);

        SPUtil.init(this);

        ParamUtil.loadConfig(this);

        //初始化Bugly
        initBugly();

        //初始化Android X5内核
        initQbSdk();

        //初始化Oaid
        initOaid();

        // 广点通SDK初始化
        GDTAction.init(this, GDTUtils.getUserActionSetID(this), GDTUtils.getAppSecretKey(this));
    }
}
