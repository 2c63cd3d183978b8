/*
 * Watches the layout passes of a content view to detect the soft keyboard and to shrink that view
 * to the visible area. init records the view's original layout height and registers a global
 * layout listener. Each pass then runs possiblyResizeChildOfContent, which compares the visible
 * frame's bottom with the root view's height. It then either pins the view to the visible height
 * and calls onShow, or restores the recorded height and calls onHidden. releaseContext removes the
 * listener and drops all references when the page goes away.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 软键盘监听：全屏时 adjustResize 无效，按可见区域判断键盘弹出/收起，并把内容控件缩到可见区域内
 */
public class KeyBoardListener {

    private Activity mActivity;
    private View mContentView;
    private OnChangeHeightListener mListener;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    private int mUsableHeightPrevious;
    private int mOriginalHeight;
    private boolean isShowing;

    private KeyBoardListener(Activity activity, View contentView, OnChangeHeightListener listener) {
        this.mActivity = activity;
        this.mContentView = contentView;
        this.mListener = listener;
    }

    /**
     * 每个页面一个实例
     */
    public static KeyBoardListener getInstance(Activity activity, View contentView, OnChangeHeightListener listener) {
        // Each call returns a new object rather than a shared one, so every page must keep its own
        // instance and release it.
        return new KeyBoardListener(activity, contentView, listener);
    }

    /**
     * 注册布局监听
     */
    public void init() {
        // Without a content view, init registers nothing, and releaseContext later has nothing to
        // remove.
        if (mContentView == null) {
            return;
        }
        // Saves the layout-params height so it can be restored on hide; this may be a MATCH_PARENT
        // or WRAP_CONTENT constant rather than pixels, and MATCH_PARENT is assumed when there are
        // no params.
        mOriginalHeight = mContentView.getLayoutParams() != null
                ? mContentView.getLayoutParams().height : ViewGroup.LayoutParams.MATCH_PARENT;
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        };
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    private void possiblyResizeChildOfContent() {
        if (mActivity == null || mContentView == null) {
            return;
        }
        Rect r = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        // Layout passes fire often, including the one caused by this method's own requestLayout;
        // skipping an unchanged bottom avoids repeated resizing and duplicate callbacks.
        if (usableHeightNow == mUsableHeightPrevious) {
            return;
        }
        mUsableHeightPrevious = usableHeightNow;
        int usableHeightSansKeyboard = mActivity.getWindow().getDecorView().getRootView().getHeight();
        // Example: a root height of 1080 and a visible bottom of 600 give keyboardHeight 480,
        // which is above 1080 / 4 = 270, so the keyboard counts as shown.
        int keyboardHeight = usableHeightSansKeyboard - usableHeightNow;
        ViewGroup.LayoutParams params = mContentView.getLayoutParams();
        if (keyboardHeight > usableHeightSansKeyboard / 4) {
            // 键盘弹出
            if (params != null) {
                params.height = usableHeightNow;
                mContentView.requestLayout();
            }
            // onShow can fire again while the keyboard is already shown, whenever the visible
            // bottom changes to another value above the threshold.
            isShowing = true;
            if (mListener != null) {
                mListener.onShow(keyboardHeight);
            }
        } else if (isShowing) {
            // 键盘收起
            if (params != null) {
                // The height is restored only on a shown-to-hidden change, so onHidden never
                // arrives without an earlier onShow.
                params.height = mOriginalHeight;
                mContentView.requestLayout();
            }
            isShowing = false;
            if (mListener != null) {
                mListener.onHidden();
            }
        }
    }

    /**
     * 注销监听并释放引用
     */
    public void releaseContext() {
        // The listener is removed before the references are cleared; a pass still queued
        // afterwards stops at the null guard in possiblyResizeChildOfContent.
        if (mContentView != null && mLayoutListener != null) {
            mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        }
        mLayoutListener = null;
        mContentView = null;
        mActivity = null;
        mListener = null;
    }

    /**
     * 键盘状态回调
     */
    public interface OnChangeHeightListener {

        void onShow(int keyboardHeight);

        void onHidden();
    }
}
