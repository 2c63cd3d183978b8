/*
 * Scrolls one line of text once, from the right edge to past the left edge, by moving the view's
 * scroll offset every 16 ms on a main-thread Handler. startScroll sets the start and end offsets
 * and posts the frame task. The task advances by a fixed pixel step until it reaches the end, then
 * resets and calls onStop. stopScroll and detaching both clear isScrolling and remove queued
 * frames.
 */
package com.valtavo.msdk.custom.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * 跑马灯文本：文字从右侧进入、向左滚出一遍后回调 onStop
 */
public class MarqueeTextView extends TextView {

    /**
     * 每帧间隔（毫秒）
     */
    private static final long FRAME_MS = 16;
    /**
     * 滚动速度（dp/秒）
     */
    private static final float SPEED_DP = 60f;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private onMarqueeStatusListener mListener;
    private boolean isScrolling;
    private float mScrollX;
    private float mEndX;
    private float mStep;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            // A frame that was already queued when scrolling stopped exits here instead of moving
            // the text.
            if (!isScrolling) {
                return;
            }
            mScrollX += mStep;
            if (mScrollX >= mEndX) {
                // 一遍结束
                stopScroll();
                if (mListener != null) {
                    mListener.onStop();
                }
                return;
            }
            scrollTo((int) mScrollX, 0);
            mHandler.postDelayed(this, FRAME_MS);
        }
    };

    public MarqueeTextView(Context context) {
        super(context);
        setSingleLine(true);
        setEllipsize(null);
        setHorizontallyScrolling(true);
        // Converts dp per second into pixels per frame: at density 2, 60 × 2 × 16 / 1000 gives
        // 1.92 px per frame.
        mStep = SPEED_DP * context.getResources().getDisplayMetrics().density * FRAME_MS / 1000f;
    }

    /**
     * 设置跑马灯文字
     */
    public void setContent(String text) {
        setText(TextUtils.isEmpty(text) ? "" : text);
    }

    public void setMarqueeListener(onMarqueeStatusListener listener) {
        this.mListener = listener;
    }

    /**
     * 从控件右边缘开始滚动，直到文字完全移出左边缘
     */
    public void startScroll() {
        mHandler.removeCallbacks(mScrollTask);
        float textWidth = getPaint().measureText(getText().toString());
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // A negative scroll puts the start of the text at the right edge. With a 300 px content
        // width and 500 px of text, it scrolls from -300 to 500, about 417 frames or 6.7 s at
        // density 2.
        mScrollX = -Math.max(viewWidth, 0);
        mEndX = textWidth;
        isScrolling = true;
        scrollTo((int) mScrollX, 0);
        mHandler.postDelayed(mScrollTask, FRAME_MS);
    }

    /**
     * 停止滚动并复位
     */
    public void stopScroll() {
        isScrolling = false;
        mHandler.removeCallbacks(mScrollTask);
        scrollTo(0, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        isScrolling = false;
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }

    /**
     * 滚动状态监听
     */
    public interface onMarqueeStatusListener {

        /**
         * 滚动一遍结束
         */
        void onStop();
    }
}
