/*
 * Declares every call the game makes into the SDK. These are setup (thirdInit, onCreate, init,
 * welcome), account actions (login, logout, activate), payment and role reports. It also has one
 * forwarding hook per Activity lifecycle event, plus onActivityResult and onNewIntent.
 * DemoActivity shows the order in use: onCreate with the launch intent, then init, then the other
 * calls from the game's own code.
 */
package com.valtavo.msdk;

import android.app.Activity;
import android.content.Intent;

import com.valtavo.msdk.callback.XiPuSDKCallback;
import com.valtavo.msdk.model.RoleModel;

/**
 * SDK对外接口
 */
public interface IXiPuSDK {

    void thirdInit();

    void onCreate(Activity activity, Intent intent);

    /**
     * 初始化
     *
     * @param screenType  屏幕方向（ActivityInfo.SCREEN_ORIENTATION_*）
     * @param permissions 游戏额外需要申请的权限
     */
    void init(Activity activity, XiPuSDKCallback callback, int screenType, String[] permissions);

    void login(Activity activity);

    void logout();

    /**
     * 支付
     *
     * @param amount  金额（分）
     * @param orderId 游戏订单号
     */
    void pay(Activity activity, RoleModel entity, int amount, String orderId);

    void activate(Activity activity);

    void createRole(Activity activity, RoleModel entity);

    void loginRole(Activity activity, RoleModel entity);

    void upgradeRole(Activity activity, RoleModel entity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onStart();

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    XiPuSDKCallback getCallback();

    void welcome(Activity activity, int screenType);
}
