package com.valtavo.msdk.callback;

/**
 * 一键注册获取随机账号的回调
 */
public interface XiPuRandomAccountCallback {

    /**
     * @param username 随机账号
     * @param password 随机密码
     */
    void onSuccess(String username, String password);

    /**
     * @param errMsg 失败信息
     */
    void onFailed(String errMsg);
}
