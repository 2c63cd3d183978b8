/*
 * Process-wide singleton that switches a dialog's window to immersive full screen by setting
 * system UI flags on its decor view.
 */
package com.valtavo.msdk.util;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

/**
 * 弹窗的沉浸式显示
 */
public class SystemUiUtils {

    private static final SystemUiUtils INSTANCE = new SystemUiUtils();

    private SystemUiUtils() {
    }

    public static SystemUiUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 隐藏弹窗窗口的导航栏和状态栏（与 XiPuUtil.hideBottomUIMenu 相同的标志）
     */
    public void hideSystemUi(Dialog dialog) {
        Window window = dialog.getWindow();
        // A dialog without a window is left unchanged.
        if (window == null) {
            return;
        }
        // With IMMERSIVE_STICKY, a swipe shows the bars only for a while; they hide again without
        // the flags being set again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
