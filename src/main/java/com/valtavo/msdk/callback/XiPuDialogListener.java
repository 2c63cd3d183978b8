package com.valtavo.msdk.callback;

/**
 * 登录流程中各弹窗的结果回调
 */
public interface XiPuDialogListener {

    /**
     * 完成当前步骤，进入下一步
     */
    void onConfirm();

    /**
     * 关闭当前弹窗，返回登录
     */
    void onCancel();
}
