package com.valtavo.msdk.callback;

import java.util.HashMap;

/**
 * SDK回调，由接入的游戏实现
 */
public interface XiPuSDKCallback {

    /**
     * 登录成功
     *
     * @param map sign、openid、timestamp、identity_status（String）及 is_newuser（Boolean）
     */
    void loginSuccess(HashMap<String, Object> map);

    /**
     * 切换账号（注销、修改密码后）
     */
    void changeAccount();

    /**
     * 支付成功
     */
    void paySuccess();

    /**
     * 支付失败
     *
     * @param msg 失败信息
     */
    void payFailure(String msg);

    /**
     * 退出游戏
     */
    void exit();
}
