/*
 * Shows a draggable floating ball inside a RelativeLayout parent and keeps its position as left
 * and top margins in fields that the touch handler, the half-hide handler and the menu code all
 * read and write. On a tap the ball opens a PopupWindow menu built from the configured menu models
 * and docked at the nearest side. On release after a drag it snaps to the nearest side, and a
 * message delayed by 5 s then pushes it half off screen. Dragging the finger into a central zone
 * hides the parent once and arms a shake callback. initView must compute the screen size before
 * the starting coordinates, because those coordinates are derived from it.
 */
package com.valtavo.msdk.custom.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.callback.XiPuBallMoveListener;
import com.valtavo.msdk.listener.XPSensorEventListener;
import com.valtavo.msdk.model.BallMenuModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.List;

/**
 * Acts as a global layout listener only after setNavigationListener registers it, and then
 * forwards each callback to the NavigationListener.
 */
public class MenuBallImageView extends ImageView implements ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * initView runs before mOnBallMoveListener is assigned, so nothing reached from initView can
	 * notify the listener. A position outside LEFT_TOP..RIGHT_BOTTOM makes initCoordinate throw
	 * and aborts construction.
	 */
	public MenuBallImageView(Context context, int position, XiPuBallMoveListener onBallMoveListener) {
		super(context);
		initView(context, position);
		isSay = true;
		mOnBallMoveListener = onBallMoveListener;
	}

	private static final String TAG = MenuBallImageView.class.getName();
	//初始化位置常量值
	public final static int LEFT_TOP = 100;
	/**
	 * Only the six values 100 to 105 are accepted by initCoordinate.
	 */
	public final static int LEFT_CENTER = 101;
	public final static int LEFT_BOTTOM = 102;
	public final static int RIGHT_TOP = 103;
	public final static int RIGHT_CENTER = 104;
	public final static int RIGHT_BOTTOM = 105;
	
	// 保存 context
	private Context mContext;
	// 设置颜色画笔对象
	private Paint mPaint;
	// 气泡大小
	private int mBallsize = 0;
	// 记录float的view对象左上角的位置
	private int mMarginLeft = 0;
	private int mMarginTop = 0;
	/**
	 * Passed to every setMargins call together with left and top. Only the right-side branches
	 * assign it, to 0 or to minus half the ball size.
	 */
	private int mMarginRight = 0;
	// 记录手指按下时float出view的位置
	private int mLastMarginLeft = 0;
	private int mLastMarginTop = 0;
	// 记录X轴和Y轴上最大值
	private int mScreenWidth;
	private int mScreenHeight;
	// 圆的半径，画圆点时需要两个参数：X和Y轴上的坐标
	private float mRadius = 12;
	/**
	 * Both coordinates start at 12, copied from mRadius by the field initialisers.
	 */
	private float pointX = mRadius;
	private float pointY = pointX;
	// 最后一次触摸的坐标
	private int mLastX;
	private int mLastY;
	// 未读消息数量
	private int mBadgeCount = 0;
	// 按下时的坐标
	private int mFirstX;
	private int mFirstY;

	/**
	 * 是否还可以播放告别语
	 */
	private boolean isSay = true;

	private boolean mIsScreenLandscape; // 是否横屏

	/**
	 * When this is above 0, obtainScreenValue takes the width from getScreenWidth instead of
	 * realTotalWidth.
	 */
	private int mVirtualBarHeigh;

	private DisplayMetrics metrics;

	/**
	 * 触摸方法监听器，可用于隐藏显示文字或图片提示
	 */
	private XiPuBallMoveListener mOnBallMoveListener;
	/**
	 * 监听器
	 */
	private NavigationListener navigationListener;
	/**
	 * 菜单面板
	 */
	public PopupWindow popupWindow = null;
	/**
	 * 摇一摇监听器
	 */
	private XPSensorEventListener mXPSEListener;
	/**
	 * 菜单按钮样式资源ID
	 */
	int xp_bubble_normal,xp_bubble_press;

	/**
	 * mutate() gives these drawables their own state, separate from other drawables loaded from
	 * the same resource, before they are used as the menu background.
	 */
	Drawable drawableLeft, drawableRight;

	/**
	 * 菜单布局
	 */
	private LinearLayout mMenuLayout;
	/**
	 * Estimated menu width: 38 dp per shown item plus 69 dp, so 3 shown items give 183 dp.
	 * showBallMenu uses it while the layout has not been measured and still reports width 0.
	 */
	protected int mMenuLayoutWidth;
	/**
	 * 是否正在拖动
	 */
	private boolean isDragging = true;
	/**
	 * 当虚拟按钮显示时的总宽度
	 */
	private int realTotalWidth;

	// 将悬浮球移到最近的边缘并隐藏一半
	@SuppressLint("HandlerLeak")
	private Handler ghostViewHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Message 0 means "half-hide". It is posted 5 s after start, after a drag and after
			// the menu closes, and 3 s after updateLocation. ACTION_DOWN removes it.
			switch (msg.what) {
				case 0:
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getLayoutParams();
					if (mMarginLeft <= mScreenWidth / 2) {
						// With an 84 px ball the margin becomes -42, so half the ball is off the
						// left edge.
						mMarginLeft = 0 - mBallsize / 2;
					} else {
						// The right edge comes from mScreenWidth when the virtual bar is shown and
						// from realTotalWidth otherwise. With 1080 and an 84 px ball the margin is
						// 1038.
						mMarginLeft = (isShowVirtualToolBar ? mScreenWidth : realTotalWidth) - mBallsize / 2;
						mMarginRight = 0 - mBallsize / 2;
					}
					layoutParams.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
					setLayoutParams(layoutParams);
					setBackgroundResource(xp_bubble_normal);
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 是否显示虚拟导航键
	 */
	private Boolean isShowVirtualToolBar = false;

	/**
	 * Opens the model's base_url through XiPuUtil.openUrl, then closes the menu if it is still
	 * held.
	 */
	private View.OnClickListener MenuItemOnClickListen(final Activity activity, final BallMenuModel model, final HintRadioButton button) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				XiPuUtil.openUrl(activity, model.getBase_url(), true);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		};
	}

	/**
	 * 初始化位置
	 */
	private void initCoordinate(int position) {
		// Needs mScreenWidth, mScreenHeight and mBallsize already set. For example, a 1920 px
		// height with an 84 px ball gives a LEFT_CENTER top of 960 - 42 = 918.
		switch (position) {
		case LEFT_TOP:
			mMarginTop = 0;
			mMarginLeft = 0;
			break;
		case LEFT_CENTER:
			mMarginTop = mScreenHeight / 2 - mBallsize / 2;
			mMarginLeft = 0;
			break;
		case LEFT_BOTTOM:
			mMarginTop = mScreenHeight - mBallsize;
			mMarginLeft = 0;
			break;
		case RIGHT_TOP:
			mMarginTop = 0;
			mMarginLeft = mScreenWidth - mBallsize;
			mMarginRight = 0;
			break;
		case RIGHT_CENTER:
			mMarginTop = mScreenHeight / 2 - mBallsize / 2;
			mMarginLeft = mScreenWidth - mBallsize;
			mMarginRight = 0;
			break;
		case RIGHT_BOTTOM:
			mMarginTop = mScreenHeight - mBallsize;
			mMarginLeft = mScreenWidth - mBallsize;
			mMarginRight = 0;
			break;
		default:
			throw new RuntimeException("Params Error in position");
		}
	}

	/**
	 * Order matters: ball size and realTotalWidth feed obtainScreenValue and initCoordinate, and
	 * setLocation then applies the resulting margins.
	 */
	private void initView(Context context, int position) {
		mContext = context; // 将 context 上下文传入
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.TRANSPARENT); // 设置画笔颜色（透明）
		mBallsize = SODensityUtil.dip2px(context, 42); // 设置气泡的大小
		realTotalWidth = SODensityUtil.getRealWidth(context);
		obtainScreenValue(); // 计算出当前屏幕的高度与宽度
		initCoordinate(position); // 根据传进来的position，计算出初始化的位置坐标
		setLocation(); // 存入放置的位置坐标，准备绘制view
		setMenuLayout();// 生成菜单视图
		xp_bubble_normal = SOCommonUtil.getRes4Mip(mContext, "xp_bubble_normal"); // 获取默认气泡的id
		drawableLeft = getResources().getDrawable(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_bg_left")).mutate();
		drawableRight = getResources().getDrawable(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_bg_right")).mutate();
		xp_bubble_press = SOCommonUtil.getRes4Mip(mContext, "xp_bubble_press"); // 获取按下气泡的id

		// The "rw" and "yw" types swap in their own ball and background resources. Any other type
		// keeps the defaults loaded above.
		if (ParamUtil.getSdkType().equals("rw")) {
			xp_bubble_normal = SOCommonUtil.getRes4Mip(mContext, "xp_bubble_normal_rw");
			xp_bubble_press = SOCommonUtil.getRes4Mip(mContext, "xp_bubble_press_rw");
			drawableLeft = getResources().getDrawable(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_bg_left_rw")).mutate();
			drawableRight = getResources().getDrawable(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_bg_right_rw")).mutate();
		} else if (ParamUtil.getSdkType().equals("yw")) {
			xp_bubble_normal = SOCommonUtil.getRes4Mip(mContext, "xp_bubble_normal_yw");
			xp_bubble_press = SOCommonUtil.getRes4Mip(mContext, "xp_bubble_press_yw");
			drawableLeft = getResources().getDrawable(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_bg_left_yw")).mutate();
			drawableRight = getResources().getDrawable(SOCommonUtil.getRes4Dra(mContext, "xp_bubble_bg_right_yw")).mutate();
		}
		setBackgroundResource(xp_bubble_normal); // 设置气泡的样式
		ghostViewHandler.sendEmptyMessageDelayed(0, 5000L);//默认在悬浮球展示后贴随最近的屏幕边界
	}

	/**
	 * 获取手机屏幕的宽度和高度
	 */
	private void obtainScreenValue() {
		mIsScreenLandscape = SODensityUtil.isScreenLandscape(mContext);
		mVirtualBarHeigh = SODensityUtil.getVirtualBarHeigh(mContext);
		// Orientation and bar height are refreshed on every call, but the size is computed only
		// while one of the dimensions is still 0. ACTION_DOWN and autoEdge later overwrite it with
		// the grandparent's size.
		if (mScreenHeight != 0 && mScreenWidth != 0) {
			return;
		}
		metrics = mContext.getResources().getDisplayMetrics();
		mScreenWidth = mVirtualBarHeigh > 0 ? SODensityUtil.getScreenWidth(mContext) : realTotalWidth;
		mScreenHeight = metrics.heightPixels;
	}

	/**
	 * 获取当前实际显示菜单的数量
	 */
	private int obtainShowCount(List<BallMenuModel> menuModelList) {
		// Counts entries with is_show == 1, the same filter setupMenuItem uses, so the count
		// matches the number of buttons built.
		int count = 0;
		for (int i = 0; i < menuModelList.size(); i++) {
			BallMenuModel model = menuModelList.get(i);
			count += model.getIs_show() == 1 ? 1 : 0;
		}
		return count;
	}

	/**
	 * 气泡消失的时候调用
	 */
	private void onMenuBallDismissing() {
		// Fetches the listener instance lazily, then installs a shake callback that forwards to
		// mOnBallMoveListener when one is set.
		if (mXPSEListener == null) {
			mXPSEListener = XPSensorEventListener.getInstance(mContext);
		}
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
	 * 拖向屏幕中央可使气泡消失
	 */
	private void sayGoodbye() {
		// ACTION_MOVE calls this on every move event inside the central zone. isSay is reset only
		// in the constructor, so the toast, vibration and hiding happen once per instance.
		if (!isSay) {
			return;
		}
		Toast.makeText(mContext, "下次再见，奴家会想你的！~", Toast.LENGTH_SHORT).show();
		// A failure to obtain the vibrator or to vibrate is printed and does not stop the parent
		// from being hidden.
		try {
			Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
			vib.vibrate(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The parent is hidden rather than the ball itself, so the whole container disappears.
		RelativeLayout parent = (RelativeLayout) getParent();
		parent.setVisibility(View.GONE); // 隐藏气泡
		parent.clearFocus();
		parent.setFocusable(false);
		isSay = false;
		onMenuBallDismissing();
	}

	/**
	 * 存入位置参数
	 */
	private void setLocation() {
		// Aligning to the parent's top-left makes the margins act as absolute offsets, and the
		// bottom margin is always 0.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mBallsize, mBallsize);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
		setLayoutParams(params);
	}

	@SuppressLint("NewApi")
	private RadioGroup setupMenuItem(final Activity activity,
			List<BallMenuModel> menuModelList) {
		// Builds a horizontal row 40 dp high with one inflated HintRadioButton for each shown
		// model.
		RadioGroup group = new RadioGroup(activity);
		group.setOrientation(RadioGroup.HORIZONTAL);
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.WRAP_CONTENT, SODensityUtil.dip2px(activity, 40));
		params.gravity = Gravity.CENTER_VERTICAL;
		group.setLayoutParams(params);
		for (int i = 0; i < menuModelList.size(); i++) {
			final BallMenuModel model = menuModelList.get(i);
			if (model.getIs_show() != 1) {
				continue;
			}
			final HintRadioButton button = (HintRadioButton) LayoutInflater.from(activity).inflate(SOCommonUtil.getRes4Lay(activity, "xp_bubble_item"), null);
			// Without an icon URL, or when the activity is destroyed, Glide is skipped and the
			// button shows only its text.
			if (!TextUtils.isEmpty(model.getIcon()) && activity != null && !activity.isDestroyed()) {
				final int itemIndex = i;
				Glide.with(activity).load(model.getIcon()).into(new Target<GlideDrawable>() {
					@Override
					public void onLoadStarted(Drawable drawable) {
						//当资源加载之前压入默认图
						Drawable placeholder = activity.getResources().getDrawable(SOCommonUtil.getRes4Mip(activity, "xp_icon_bubble_" + (itemIndex % 5)));
						placeholder.setBounds(0, 0, 50, 50);
						// This call resets the bounds to the placeholder's intrinsic size.
						button.setCompoundDrawablesWithIntrinsicBounds(null,placeholder,null,null);
					}

					@Override
					public void onLoadFailed(Exception e, Drawable drawable) {

					}

					@Override
					public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
						if (glideDrawable != null) {
							glideDrawable.setBounds(0, 0, 50, 50);
							// setCompoundDrawables keeps the 50x50 bounds set just above.
							button.setCompoundDrawables(null, glideDrawable, null, null);
						}
					}

					@Override
					public void onLoadCleared(Drawable drawable) {

					}

					@Override
					public void getSize(SizeReadyCallback sizeReadyCallback) {
						// Reports 50x50 at once, so Glide loads at that size without waiting for a
						// layout pass.
						sizeReadyCallback.onSizeReady(50, 50);
					}

					@Override
					public void setRequest(Request request) {
					}

					@Override
					public Request getRequest() {
						return null;
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onStop() {

					}

					@Override
					public void onDestroy() {

					}
				});
			}
			button.setText(model.getMenu_name());
			button.setOnClickListener(MenuItemOnClickListen(activity, model, button));
			button.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
			group.addView(button);
		}
		return group;
	}

	/**
	 * 显示球菜单
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	private void showBallMenu() {
		// 菜单无内容，则不显示悬浮球菜单
		if (null == mMenuLayout || mMenuLayout.getChildCount() == 0) {
			return;
		}

		// A new popup is built on each opening because onDismiss clears the field. Passing true
		// makes the window focusable.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(mMenuLayout,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(null);
			popupWindow.setAnimationStyle(SOCommonUtil.getRes4Sty(mContext, "xp_ball_style"));
		}
		// 让悬浮球看不见
		setVisibility(View.GONE);
		//根据当前悬浮球位置进行ViewGroup的靠边显示
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		// The ball is moved fully inside at the nearest edge before the popup position is taken.
		if (mMarginLeft <= mScreenWidth / 2) {
			mMarginLeft = 0;
		} else {
			mMarginLeft = mScreenWidth - mBallsize;
			mMarginRight = 0;
		}
		layoutParams.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
		setLayoutParams(layoutParams);
		// 悬浮窗口的坐标定在悬浮球的坐标上，且坐标是相对于整个屏幕的
		int loc[] = new int[2];
		this.getLocationOnScreen(loc);
		SOLogUtil.e(TAG, loc[0] + "," + loc[1], ParamUtil.isDebug);
		SOLogUtil.e(TAG, mMenuLayoutWidth + "," + getWidth(), ParamUtil.isDebug);
		int layoutWidth = mMenuLayout.getWidth();
		if (mMenuLayout.getWidth() == 0) {
			layoutWidth = mMenuLayoutWidth;
		}
		SOLogUtil.e(TAG,layoutWidth + "," + getWidth(), ParamUtil.isDebug);
		int sdkInt = Build.VERSION.SDK_INT;
		// On the left the popup starts at the ball's x. On the right its x is mScreenWidth -
		// layoutWidth, so 1080 - 366 = 714 for a 183 dp menu at density 2.
		if (mMarginLeft <= mScreenWidth / 2) {
			if (sdkInt < Build.VERSION_CODES.JELLY_BEAN) {
				mMenuLayout.setBackgroundDrawable(drawableLeft);
			} else {
				mMenuLayout.setBackground(drawableLeft);
			}

			popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, loc[0], loc[1]);
		} else {
			if (sdkInt < Build.VERSION_CODES.JELLY_BEAN) {
				mMenuLayout.setBackgroundDrawable(drawableRight);
			} else {
				mMenuLayout.setBackground(drawableRight);
			}
			popupWindow.showAtLocation(this, Gravity.NO_GRAVITY
					, mScreenWidth - layoutWidth, loc[1]);
		}
		setBackgroundResource(xp_bubble_press);
		// 监听菜单关闭的动作，用于恢复悬浮球的显示，并开启自动靠边
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores the normal image, clears the popup and re-arms the half-hide before
				// showing the ball again.
				setBackgroundResource(xp_bubble_normal);
				popupWindow = null;
				ghostViewHandler.sendEmptyMessageDelayed(0, 5000L);
				setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * 在屏幕上手指离开时自动归边到距离最近的边缘
	 */
	public void autoEdge() {
		// Takes the screen size from the grandparent and does nothing when the parent has not been
		// attached to one.
		RelativeLayout parent = (RelativeLayout) getParent();
		ViewGroup grandParent = (ViewGroup) parent.getParent();
		if (grandParent == null) {
			return;
		}
		mScreenWidth = grandParent.getWidth();
		mScreenHeight = grandParent.getHeight();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		// Compares against the midline. With width 1080 and an 84 px ball, a margin of 500 snaps
		// to 0 and 600 snaps to 996.
		if (mMarginLeft <= mScreenWidth / 2) {
			mMarginLeft = 0;
		} else {
			mMarginLeft = mScreenWidth - mBallsize;
		}
		layoutParams.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
		setLayoutParams(layoutParams);

	}

	@Override
	public void onGlobalLayout() {
		// setNavigationListener assigns the listener before registering this view, so it is set
		// whenever this runs.
		this.navigationListener.onGlobalLayout();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Cancels a pending half-hide for the duration of the touch.
			ghostViewHandler.removeMessages(0);
			RelativeLayout parent = (RelativeLayout) getParent();
			if (parent != null) {
				ViewGroup grandParent = (ViewGroup) parent.getParent();
				mScreenWidth = grandParent.getWidth();
				mScreenHeight = grandParent.getHeight();
			}
			// Raw screen coordinates are used so the offsets stay valid while the view moves under
			// the finger.
			mFirstX = (int) event.getRawX();
			mFirstY = (int) event.getRawY();
			mLastMarginLeft = mMarginLeft;
			mLastMarginTop = mMarginTop;
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) event.getRawX() - mFirstX;
			int dy = (int) event.getRawY() - mFirstY;
			// Each position is the start margin plus the total displacement since the finger went
			// down, so int truncation does not build up across events.
			mMarginLeft = mLastMarginLeft + dx;
			mMarginTop = mLastMarginTop + dy;
			//判断是否往左超出了
			if (mMarginLeft <= 0) {
				mMarginLeft = 0;
			} else {
				//判断是否往右超出了
				if (mMarginLeft + mBallsize >= mScreenWidth) {
					// With width 1080 and an 84 px ball, a left margin of 1050 is clamped to 996.
					mMarginLeft = mScreenWidth - mBallsize;
				}
			}
			//判断是否往上超出了
			if (mMarginTop <= 0) {
				mMarginTop = 0;
			} else {
				//判断是否往下超出了
				if (mMarginTop + mBallsize >= mScreenHeight) {
					mMarginTop = mScreenHeight - mBallsize;
				}
			}
			RelativeLayout.LayoutParams ballParms = (RelativeLayout.LayoutParams) getLayoutParams();
			ballParms.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
			setLayoutParams(ballParms);
			//记录本次最终移动到的位置x、y。
			mLastX = (int) event.getRawX();
			mLastY = (int) event.getRawY();
			//产生屏幕中央的散发区，只要落入中央，即关闭球
			int posSpan = SODensityUtil.dip2px(mContext, 40);
			int minX = mScreenWidth / 2 - posSpan;
			int maxX = mScreenWidth / 2 + posSpan;
			int minY = mScreenHeight / 2 - posSpan;
			int maxY = mScreenHeight / 2 + posSpan;
			if (mLastX > minX && mLastX < maxX && mLastY > minY && mLastY < maxY) {
				// 危险区域可让气泡消失
				sayGoodbye();
			}
			// Tips appear only when both axes moved more than 8 px, so a purely vertical drag
			// shows none.
			if (Math.abs(mFirstX - mLastX) > 8 && Math.abs(mFirstY - mLastY) > 8) {
				if (mOnBallMoveListener != null) {
					// 显示提示
					mOnBallMoveListener.showTips();
				}
			}
			isDragging = true;
			break;
		case MotionEvent.ACTION_UP:
			isDragging = false;
			mLastX = (int) event.getRawX();
			mLastY = (int) event.getRawY();
			// A tap needs both displacements under 8 px. When the menu is empty, showBallMenu
			// returns early and no half-hide is re-posted.
			if (Math.abs(mFirstX - mLastX) < 8 && Math.abs(mFirstY - mLastY) < 8) {
				showBallMenu();// 展示菜单
			} else {
				ghostViewHandler.sendEmptyMessageDelayed(0, 5000L);
				autoEdge();// 自动靠边
			}
			if (mOnBallMoveListener != null) {
				// 隐藏文本
				mOnBallMoveListener.hideTips();
			}
			break;
		}
		// Every event is consumed, so the ball keeps receiving the whole gesture.
		return true;
	}

	public void removeNavigationListener() {

		getViewTreeObserver().removeOnGlobalLayoutListener(this);

	}

	/**
	 * 初始化配置菜单
	 */
	public void setMenuLayout() {
		// Builds the menu from XiPuUtil.mActivity, and a click on the menu background closes the
		// popup.
		List<BallMenuModel> menuModelList = ParamUtil.getMenuModelList();
		mMenuLayout = setupMenuItem(XiPuUtil.mActivity, menuModelList);
		mMenuLayoutWidth = SODensityUtil.dip2px(XiPuUtil.mActivity,
				38 * obtainShowCount(menuModelList) + 69);
		mMenuLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();// 关闭菜单
			}
		});
	}

	public void setNavigationListener(NavigationListener navigationListener) {

		this.navigationListener = navigationListener;
		// removeNavigationListener undoes this registration.
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public interface NavigationListener {
		void onGlobalLayout();
	}
	/**
	 * Acts only when the ball is on the right half. It redraws the ball fully inside the chosen
	 * edge without changing mMarginLeft, then re-arms the half-hide after 3 s.
	 */
	public void updateLocation(Boolean isShowVirtualToolBar) {
		this.isShowVirtualToolBar = isShowVirtualToolBar;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		if (mMarginLeft > mScreenWidth / 2) {
			ghostViewHandler.removeMessages(0);
			setBackgroundResource(xp_bubble_normal);
			layoutParams.setMargins((isShowVirtualToolBar ? mScreenWidth : realTotalWidth) - mBallsize,
					mMarginTop, 0 - mBallsize / 2, 0);
			setLayoutParams(layoutParams);
			ghostViewHandler.sendEmptyMessageDelayed(0, 3000L);
		}
	}
}
