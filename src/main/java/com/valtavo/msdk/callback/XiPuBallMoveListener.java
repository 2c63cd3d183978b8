package com.valtavo.msdk.callback;

/**
 * 悬浮球拖动回调
 */
public interface XiPuBallMoveListener {

    /**
     * 摇一摇（找回隐藏的悬浮球）
     */
    void onShake();

    /**
     * 开始拖动，显示底部提示
     */
    void showTips();

    /**
     * 结束拖动，隐藏底部提示
     */
    void hideTips();
}
