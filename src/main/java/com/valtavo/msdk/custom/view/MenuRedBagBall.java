/*
 * Implements a floating red-envelope ball that the user can drag around inside a RelativeLayout
 * container, whose own parent supplies the screen bounds. Construction measures the screen, picks
 * a corner or side from the position code, sets absolute margins and schedules a Handler message
 * that, after 3 seconds, tucks the ball half off the nearest side edge. Touch handling cancels
 * that tuck on press, moves the ball by raw-coordinate offsets while clamping it on screen, and on
 * release either opens the navigation dialog for a tap or snaps to an edge, re-arming the tuck
 * each time. Dragging into a small central box hides the whole container once and hands control to
 * a shake listener, which forwards shakes to the move listener.
 */
package com.valtavo.msdk.custom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.valtavo.msdk.callback.XiPuBallMoveListener;
import com.valtavo.msdk.custom.dialog.XiPuRedNavigateDialog;
import com.valtavo.msdk.listener.XPSensorEventListener;

/**
 * 红包浮动小球控制类
 */

public class MenuRedBagBall extends ImageView implements ViewTreeObserver.OnGlobalLayoutListener {
    Drawable drawableLeft;
    Drawable drawableRight;
    private Context mContext;
    private XPSensorEventListener mXPSEListener;
    /**
     * 屏幕的高度
     */
    private int mScreenHeight;
    /**
     * 屏幕的宽度
     */
    private int mScreenWidth;
    /**
     * 小球画笔
     */
    private Paint mPaint;
    /**
     * 小球的大小
     */
    private int mBallsize = 0;
    /**
     * 当前小球在屏幕的x距离
     */
    private int mMarginLeft = 0;
    /**
     * 当前小球在屏幕的y距离
     */
    private int mMarginTop = 0;
    /**
     * 当前小球的右边距
     */
    private int mMarginRight = 0;
    /**
     * 按下时触点的x坐标
     */
    private int mFirstX;
    /**
     * 按下时触点的y坐标
     */
    private int mFirstY;
    /**
     * 最后一次触点的x坐标
     */
    private int mLastX;
    /**
     * 最后一次触点的y坐标
     */
    private int mLastY;
    /**
     * 按下时小球的左边距
     */
    private int mLastMarginLeft = 0;
    /**
     * 按下时小球的上边距
     */
    private int mLastMarginTop = 0;
    /**
     * 是否是横屏
     */
    private boolean mIsScreenLandscape;
    /**
     * 虚拟按键高度
     */
    private int mVirtualBarHeigh;
    /**
     * 半径
     */
    private float mRadius = 12;
    /**
     * 圆心x坐标
     */
    private float pointX = mRadius;
    /**
     * 圆心y坐标
     */
    private float pointY = mRadius;

    private int mBadgeCount = 0;
    protected int mMenuLayoutWidth;
    private LinearLayout mMenuLayout;
    /**
     * Full device width from SODensityUtil.getRealWidth, read before obtainScreenValue because it
     * may copy this value into mScreenWidth; also used as the edge width by the tuck and by
     * updateLocation when the virtual bar flag is false.
     */
    private int realTotalWidth;

    /**
     * Lets sayGoodbye run once; it is cleared there and only the constructor sets it back to true.
     */
    private boolean isSay = true;
    /**
     * Set true on every move event and false on release.
     */
    private boolean isDragging = true;
    /**
     * 是否显示虚拟工具条
     */
    private Boolean isShowVirtualToolBar;
    /**
     * 红包公告的dialog
     */
    private XiPuRedNavigateDialog mRedNavigateDialog;

    /**
     * 界面的一些基本信息
     */
    private DisplayMetrics metrics;
    /**
     * 利用Handler来完成3秒后悬浮球缩小到边缘的操作
     */
    @SuppressLint("HandlerLeak")
    private Handler ghostViewHandler = new Handler() {
        // Message 0 is the delayed tuck; the view stays the same size, and a margin of half the
        // ball size past the edge leaves only half of it visible.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                    // Side is chosen by the stored left margin against half the width. Example:
                    // ball 100px, width 1080, margin 980 gives right side, new left margin 1030
                    // and right margin -50; margin 0 gives left side and left margin -50.
                    if (mMarginLeft > mScreenWidth / 2) {
                        if (isShowVirtualToolBar) {
                            mMarginLeft = mScreenWidth - mBallsize / 2;
                        } else {
                            mMarginLeft = realTotalWidth - mBallsize / 2;
                        }
                        mMarginRight = 0 - mBallsize / 2;
                        layoutParams.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
                        setLayoutParams(layoutParams);
                        setBackgroundResource(SOCommonUtil.getRes4Mip(mContext, "xp_right"));
                    } else {
                        mMarginLeft = 0 - mBallsize / 2;
                        layoutParams.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
                        setLayoutParams(layoutParams);
                        setBackgroundResource(SOCommonUtil.getRes4Mip(mContext, "xp_cicle_red_bag"));
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 小球移动监听
     */
    private XiPuBallMoveListener mOnBallMoveListener;
    /**
     * 导航监听
     */
    private NavigationListener navigationListener;
    /**
     * 小球背景资源
     */
    int xp_bubble_normal;
    int xp_bubble_press;// 按下时的背景资源

    /**
     * initViews needs the context before anything else, so the listener is stored afterwards; it
     * is not called from initViews itself.
     */
    public MenuRedBagBall(Context context, int position, XiPuBallMoveListener onBallMoveListener) {
        super(context);
        initViews(context, position);
        isSay = true;
        mOnBallMoveListener = onBallMoveListener;
    }

    /**
     * Must run after obtainScreenValue, since every case except the top-left one reads the
     * measured screen size.
     */
    private void initCoordinate(int position) {
        switch (position) {
            case MenuBallImageView.LEFT_TOP: { // 左上
                mMarginTop = 0;
                mMarginLeft = 0;
                break;
            }
            case MenuBallImageView.LEFT_CENTER: { // 左中
                mMarginLeft = 0;
                // Centres vertically. Example: height 1920 and ball 100 give top 910; right-hand
                // cases put the left margin at width minus ball size so the ball touches the right
                // edge.
                mMarginTop = mScreenHeight / 2 - mBallsize / 2;
                break;
            }
            case MenuBallImageView.LEFT_BOTTOM: { // 左下
                mMarginLeft = 0;
                mMarginTop = mScreenHeight - mBallsize;
                break;
            }
            case MenuBallImageView.RIGHT_TOP: { // 右上
                mMarginTop = 0;
                mMarginLeft = mScreenWidth - mBallsize;
                mMarginRight = 0;
                break;
            }
            case MenuBallImageView.RIGHT_CENTER: { // 右中
                mMarginTop = mScreenHeight / 2 - mBallsize / 2;
                mMarginLeft = mScreenWidth - mBallsize;
                mMarginRight = 0;
                break;
            }
            case MenuBallImageView.RIGHT_BOTTOM: { // 右下
                mMarginTop = mScreenHeight - mBallsize;
                mMarginLeft = mScreenWidth - mBallsize;
                mMarginRight = 0;
                break;
            }
            // Any code other than the six MenuBallImageView constants aborts construction.
            default: {
                throw new RuntimeException("Params Error in position");
            }
        }
    }

    private void initViews(Context context, int position) {
        mContext = context;
        mPaint = new Paint();// 创建画笔
        mPaint.setAntiAlias(true);// 消除锯齿
        mPaint.setColor(Color.TRANSPARENT);// 画笔为透明

        // 小球大小根据像素密度来设定
        mBallsize = SODensityUtil.dip2px(mContext, 50);

        // Order matters: width source, then screen size, then start coordinates, then layout
        // params that use them.
        realTotalWidth = SODensityUtil.getRealWidth(mContext);
        obtainScreenValue();
        initCoordinate(position);
        setLocation();
        xp_bubble_normal = SOCommonUtil.getRes4Mip(mContext, "xp_icon_bubble_normal_redbag");
        setBackgroundResource(xp_bubble_normal);
        // First tuck fires 3 seconds after creation unless a touch cancels it.
        ghostViewHandler.sendEmptyMessageDelayed(0, 3000);

    }

    /**
     * 求出真实屏幕的高度
     */
    private void obtainScreenValue() {
        // Landscape flag and bar height are refreshed on each call, but the sizes below are only
        // filled while either is still zero.
        mIsScreenLandscape = SODensityUtil.isScreenLandscape(mContext);
        mVirtualBarHeigh = SODensityUtil.getVirtualBarHeigh(mContext);
        // 求出真实屏幕的高度
        if (mScreenHeight == 0 || mScreenWidth == 0) {
            // 获取到一些界面的基本信息对象
            metrics = mContext.getResources().getDisplayMetrics();
            // 获取到某部分界面的高度与宽度信息
            if (mVirtualBarHeigh > 0) {
                // With a virtual bar present the narrower usable width is taken, otherwise the
                // full device width; height always comes from display metrics.
                mScreenWidth = SODensityUtil.getScreenWidth(mContext);
            } else {
                mScreenWidth = realTotalWidth;
            }
            mScreenHeight = metrics.heightPixels;
        }
    }

    /**
     * 小球消失后监听摇一摇
     */
    private void onMenuBallDismissing() {
        // The sensor listener is obtained lazily from a shared getInstance and reused on later
        // dismissals.
        if (mXPSEListener == null) {
            mXPSEListener = XPSensorEventListener.getInstance(mContext);
        }
        // Replaces any earlier shake callback; a shake reaches the move listener only if one was
        // given.
        mXPSEListener.setOnShakeListener(new XPSensorEventListener.OnShakeListener() {

            @Override
            public void onShake() {
                if (mOnBallMoveListener != null) {
                    mOnBallMoveListener.onShake();
                }
            }

        });

    }

    /**
     * 小球被拖到屏幕中央时隐藏，并提示告别。
     */
    private void sayGoodbye() {
        // Each move event inside the centre box calls this, so the flag keeps the toast, vibration
        // and hiding to a single run.
        if (!isSay)
            return;
        Toast.makeText(mContext, "下次再见，奴家会想你的！~", Toast.LENGTH_SHORT).show();

        try {
            // Vibration failures are caught and printed so the ball is still hidden.
            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Hides the whole parent container, not just the ball, and removes its focusability so it
        // stops taking input focus.
        RelativeLayout parent = (RelativeLayout) getParent();
        parent.setVisibility(View.GONE);
        parent.clearFocus();
        parent.setFocusable(false);
        isSay = false;
        onMenuBallDismissing();
    }

    /**
     * 设置布局的界面。
     */
    private void setLocation() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mBallsize, mBallsize);
        // Pinning to the parent's top-left turns the left and top margins into absolute offsets
        // from that corner.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
        setLayoutParams(layoutParams);
    }

    /**
     * 显示导航dialog
     */
    private void showNavigateDialog() {
        // The dialog is built once; later taps reload its web view, when present, before showing
        // it again.
        if (mRedNavigateDialog == null) {
            mRedNavigateDialog = new XiPuRedNavigateDialog(mContext);
        } else {
            if (mRedNavigateDialog.getWebView() != null) {
                mRedNavigateDialog.getWebView().reload();
            }
        }
        mRedNavigateDialog.show();

    }

    /**
     * 将小球吸附到最近的左右边缘。
     */
    public void autoEdge() {
        // Screen bounds are re-read from the grandparent so a rotation or resize is reflected
        // before snapping.
        ViewGroup grandParent = (ViewGroup) ((RelativeLayout) this.getParent()).getParent();
        if (grandParent == null) {
            return;
        }
        mScreenWidth = grandParent.getWidth();
        mScreenHeight = grandParent.getHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        // Snaps fully on screen, unlike the tuck: margin 0 or width minus ball size, chosen by the
        // same half-width test.
        if (mMarginLeft > mScreenWidth / 2) { // 小球在右侧
            mMarginLeft = mScreenWidth - mBallsize;
        } else {
            mMarginLeft = 0;
        }

        layoutParams.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
        setLayoutParams(layoutParams);
    }

    /**
     * 布局变化时通知导航监听。
     */
    @Override
    public void onGlobalLayout() {
        // Every global layout pass of this view's tree is forwarded while registered through
        // setNavigationListener.
        navigationListener.onGlobalLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true below consumes every event, so this view keeps receiving the move and up
        // events of each gesture.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:// 按下事件
                // A pending tuck is dropped so a half-hidden ball does not shrink back while being
                // touched.
                ghostViewHandler.removeMessages(0);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                // This snap uses the width from before the grandparent refresh just below.
                if (mMarginLeft > mScreenWidth / 2) {
                    mMarginLeft = mScreenWidth - mBallsize;
                } else {
                    mMarginLeft = 0;
                }
                layoutParams.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
                setLayoutParams(layoutParams);

                setBackgroundResource(SOCommonUtil.getRes4Mip(mContext, "xp_icon_bubble_normal_redbag"));

                RelativeLayout parent = (RelativeLayout) this.getParent();
                if (parent != null) {
                    ViewGroup grandPa = (ViewGroup) parent.getParent();
                    mScreenWidth = grandPa.getWidth();
                    mScreenHeight = grandPa.getHeight();
                }

                // 获取相对屏幕的坐标，即以屏幕左上角为原点
                mFirstX = (int) event.getRawX();
                mFirstY = (int) event.getRawY();
                // Press point and starting margins are kept so every move is computed from the
                // press, not from the previous move.
                mLastMarginLeft = mMarginLeft;
                mLastMarginTop = mMarginTop;
                break;
            case MotionEvent.ACTION_MOVE:// 滑动事件
                // Example: press at raw x 300 with left margin 0, finger at 350 gives left margin
                // 50.
                int dx = (int) event.getRawX() - mFirstX;
                int dy = (int) event.getRawY() - mFirstY;
                mMarginLeft = mLastMarginLeft + dx;
                mMarginTop = mLastMarginTop + dy;
                // Clamps to 0 through width minus ball size, and the same for height, so the ball
                // cannot be dragged off screen.
                if (mMarginLeft <= 0) {
                    mMarginLeft = 0;
                } else if (mMarginLeft + mBallsize >= mScreenWidth) {
                    mMarginLeft = mScreenWidth - mBallsize;
                }
                if (mMarginTop <= 0) {
                    mMarginTop = 0;
                } else if (mMarginTop + mBallsize >= mScreenHeight) {
                    mMarginTop = mScreenHeight - mBallsize;
                }

                RelativeLayout.LayoutParams ballParams = (RelativeLayout.LayoutParams) getLayoutParams();
                ballParams.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
                setLayoutParams(ballParams);
                mLastX = (int) event.getRawX();
                mLastY = (int) event.getRawY();
                // Centre box spans 40dp each way. Example: density 2 gives 80px; width 1080 makes
                // x between 460 and 620 exclusive, tested on the finger position, not the ball.
                int length = SODensityUtil.dip2px(mContext, 40);
                int minX = mScreenWidth / 2 - length;
                int maxX = mScreenWidth / 2 + length;
                int minY = mScreenHeight / 2 - length;
                int maxY = mScreenHeight / 2 + length;

                // 拖到屏幕中央区域时隐藏小球
                if ((mLastX > minX && mLastX < maxX) && (mLastY > minY && mLastY < maxY)) {
                    sayGoodbye();
                }

                // Tips appear only when the finger has moved more than 8px on both axes.
                if (Math.abs(mFirstX - mLastX) > 8 && Math.abs(mFirstY - mLastY) > 8) {
                    if (mOnBallMoveListener != null) {
                        mOnBallMoveListener.showTips();
                    }
                }
                isDragging = true;
                break;
            case MotionEvent.ACTION_UP:// 松开事件
                isDragging = false;
                mLastX = (int) event.getRawX();
                mLastY = (int) event.getRawY();
                // Under 8px on both axes counts as a tap; 8px or more on either axis counts as a
                // drag.
                if (Math.abs(mFirstX - mLastX) < 8 && Math.abs(mFirstY - mLastY) < 8) {
                    showNavigateDialog();
                    setBackgroundResource(SOCommonUtil.getRes4Mip(mContext, "xp_icon_bubble_normal_redbag"));
                    ghostViewHandler.sendEmptyMessageDelayed(0, 3000);
                } else {
                    // Both branches re-arm the 3-second tuck, and tips are hidden after either.
                    ghostViewHandler.sendEmptyMessageDelayed(0, 3000);
                    autoEdge();
                }
                if (mOnBallMoveListener != null) {
                    mOnBallMoveListener.hideTips();
                }
                break;
        }
        return true;
    }

    public void removeNavigationListener() {
        // Pairs with setNavigationListener; the stored listener itself is kept.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public void setNavigationListener(NavigationListener listener) {
        this.navigationListener = listener;
        // Registers this view as the global layout observer that forwards to the listener.
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * 根据是否显示虚拟工具条更新坐标
     */
    public void updateLocation(Boolean isShowVirtualToolBar) {
        // The flag is stored for the later tuck, which uses it to pick its edge width.
        this.isShowVirtualToolBar = isShowVirtualToolBar;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        // Only a ball on the right half is moved; a left ball's position does not depend on the
        // width.
        if (mMarginLeft > mScreenWidth / 2) {
            ghostViewHandler.removeMessages(0);
            setBackgroundResource(SOCommonUtil.getRes4Mip(mContext, "xp_icon_bubble_normal_redbag"));
            // The stored margin fields are not changed here; the tuck rearmed below recomputes
            // from mMarginLeft and the new flag.
            layoutParams.setMargins((isShowVirtualToolBar ? mScreenWidth : realTotalWidth) - mBallsize,
                    mMarginTop, 0 - mBallsize / 2, 0);
            setLayoutParams(layoutParams);
            ghostViewHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    public interface NavigationListener {
        void onGlobalLayout();
    }
}
