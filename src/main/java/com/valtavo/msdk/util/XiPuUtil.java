/*
 * Gathers SDK-wide helpers around shared static state: the Activity stored by init, the callback
 * set from outside, and one loading dialog that showProgress creates and cancelProgress clears.
 * screenCapture inflates an account layout off screen, sizes it with layoutView, renders it with
 * getViewBitmap and saves the PNG where the gallery can index it. openUrl sends links either to
 * the in-app BrowserActivity or to an external viewer. countDeveloperTap counts calls in runs of
 * five.
 */
package com.valtavo.msdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.startobj.util.check.SOEmulatorUtil;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.file.SOFileUtil;
import com.valtavo.msdk.callback.XiPuSDKCallback;
import com.valtavo.msdk.custom.dialog.XiPuLoadingProgressDialog;
import com.valtavo.msdk.ui.BrowserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

@SuppressLint("NewApi")
public class XiPuUtil {

	public static Activity mActivity;
	public static final String TAG = "XiPuSDK_TAG";
	public static final String MARQUEE_TAG = "Marquee_TAG";
	/**
	 * Starts at 1; countDeveloperTap resets it to 1 each time it returns true.
	 */
	private static int mDeveloperCount = 1;
	private static XiPuSDKCallback mCallback;
	public static XiPuLoadingProgressDialog mXiPuProgressDialog;

	public static void cancelProgress() {
		try {
			if (XiPuUtil.mXiPuProgressDialog != null) {
				XiPuUtil.mXiPuProgressDialog.cancel();
				// Clearing the reference is what lets the next showProgress create a new dialog.
				XiPuUtil.mXiPuProgressDialog = null;
			}
		} catch (Exception e) {
		}
	}

	private static Bitmap captureScreen(Activity activity,
			String userName, String password) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The card is rendered at a fixed 390 by 270 dp, converted to pixels for this device's
		// density.
		int width = SODensityUtil.dip2px(activity, 390);
		int height = SODensityUtil.dip2px(activity, 270);
		View view = LayoutInflater
				.from(activity)
				.inflate(
						SOCommonUtil.getRes4Lay(activity,
								"xp_layout_saveaccount"), null);
		layoutView(activity, view, width, height);
		TextView tvUsername = (TextView) view.findViewById(SOCommonUtil
				.getRes4Id(activity, "xp_et_saveaccount_username"));
		TextView tvPassword = (TextView) view.findViewById(SOCommonUtil
				.getRes4Id(activity, "xp_et_saveaccount_password"));

		tvUsername.setText(userName);
		tvPassword.setText(password);
		return getViewBitmap(activity, view);
	}

	public static XiPuSDKCallback getCallback() {
		return mCallback;
	}

	public static Bitmap getViewBitmap(Activity activity, View view) {
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap drawingCache = view.getDrawingCache();
		// Without a drawing cache, the view is drawn onto a new ARGB_8888 bitmap of its laid-out
		// size instead.
		if (drawingCache == null) {
			Bitmap drawnBitmap = Bitmap.createBitmap(view.getWidth(),
					view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(drawnBitmap));
			return drawnBitmap;
		}
		// Copies the cache so the returned bitmap does not depend on the view's cache, which is
		// switched off below.
		Bitmap bitmap = Bitmap.createBitmap(drawingCache);
		if (bitmap == null) {
			return null;
		}
		view.setDrawingCacheEnabled(false);
		bitmap.setHasAlpha(false);
		bitmap.prepareToDraw();
		return bitmap;
	}

	/**
	 * 隐藏底部工具栏
	 * 
	 * @param activity
	 */
	public static void hideBottomUIMenu(Activity activity) {
		// 隐藏包含软键盘的工具栏
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower
																		// api
			View v = activity.getWindow().getDecorView();
			if (v == null) {
				return;
			}
			// Between HONEYCOMB and KITKAT, both exclusive, only the navigation bar is hidden; on
			// older versions nothing changes.
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // for new api versions.
			View decorView = activity.getWindow().getDecorView();
			if (decorView == null) {
				return;
			}
			// From KITKAT on, IMMERSIVE_STICKY hides the navigation and status bars again after
			// the user swipes them in.
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	public static void init(Activity activity) {
		mActivity = activity;
		ParamUtil.getCommonParams(activity);
	}

	/**
	 * 判断当前Activity的主题是否为透明或浮动窗口
	 * 
	 * @return true表示透明或浮动
	 */
	public static boolean isTranslucentOrFloating() {
		boolean result = false;
		try {
			// Reads the internal Window attribute array and calls ActivityInfo's hidden static
			// isTranslucentOrFloating through reflection; any failure, including a null mActivity
			// before init, is printed and reported as false.
			int[] R_styleable_Window = (int[]) Class.forName(
					"com.android.internal.R$styleable")
					.getField("Window").get(null);
			TypedArray ta = mActivity.obtainStyledAttributes(R_styleable_Window);

			Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating",
					TypedArray.class);
			m.setAccessible(true);
			result = (Boolean) m.invoke(null, ta);
			ta.recycle();
			m.setAccessible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 判断是否为模拟器
	 * 
	 * @param context
	 * @return true表示为模拟器
	 */
	public static boolean isVirtualMachine(Context context) {
		return SOEmulatorUtil.isEmulator(context);
	}

	/**
	 * 
	 * <p>
	 * Description: 将要截得View，通过layout在全局中显示
	 * </p>
	 * 
	 * @param activity
	 * @param view
	 *            : 被截得View
	 * @param width
	 *            ：View宽度
	 * @param height
	 *            ：View高度
	 */
	private static void layoutView(Activity activity, View view,
			int width, int height) {
		view.layout(0, 0, width, height);
		// The measure fixes the width exactly and caps the height, and the second layout applies
		// the measured size, so content shorter than 270 dp yields a shorter bitmap.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height,
				View.MeasureSpec.AT_MOST);
		view.measure(widthMeasureSpec, heightMeasureSpec);
		view.layout(0, 0, view.getMeasuredWidth(),
				view.getMeasuredHeight());
	}

	/**
	 * 打开网页链接
	 * 
	 * @param activity
	 * @param url
	 * @param isCloseView
	 */
	public static void openUrl(Activity activity, String url,
			boolean isCloseView) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		// Any scheme other than "kwsdk", including none, opens BrowserActivity; a "kwsdk" URI with
		// host "jump_url" hands its non-empty url query parameter to an external ACTION_VIEW
		// handler, and other "kwsdk" hosts do nothing.
		if (!"kwsdk".equals(scheme)) {
			if ((activity != null) && (!activity.isFinishing())) {
				Intent intent = new Intent(activity,
						BrowserActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("is_close_view", isCloseView);
				activity.startActivity(intent);
			}
		} else if ("jump_url".equals(host)) {
			String jumpUrl = uri.getQueryParameter("url");
			if (!TextUtils.isEmpty(jumpUrl)) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(jumpUrl));
				if ((activity != null) && (!activity.isFinishing()))
					activity.startActivity(intent);
			}
		}
	}

	/**
	 * 
	 * <p>
	 * Description: 屏幕截屏功能
	 * </p>
	 * 
	 * @param activity
	 *            界面
	 * @param username
	 *            保存到图库
	 * @param password
	 *            保存到图库
	 */
	public static void screenCapture(Activity activity, String username,
			String password) {
		Bitmap bitMap = captureScreen(activity, username, password);
		// Named from the user name and package, so another capture for the same account uses the
		// same file name.
		String filename = username + "_" + activity.getPackageName() + ".png";

		// 創建文件
		String sdcardName = SOFileUtil.getSDPath(activity, false);
		String fileUrl = sdcardName + File.separator + Environment.DIRECTORY_DCIM + File.separator
				+ "Camera" + File.separator;
		String path = "";

		// Prefers the DCIM/Camera folder under the path from SOFileUtil.getSDPath; if it does not
		// exist, the path SOFileUtil.obtainFilePath builds for "sysgem" is used.
		if (SOFileUtil.isFolderExist(fileUrl)) {
			path = fileUrl + filename;
		} else {
			path = SOFileUtil.obtainFilePath(activity, "sysgem", filename);
		}

		if (bitMap != null) {
			FileOutputStream out = null;
			File outputFile = null;

			try {
				outputFile = new File(path);
				out = new FileOutputStream(outputFile);
				// Any failure writing the PNG is swallowed, and the finally block still closes the
				// stream.
				bitMap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (Exception e) {
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			try {
				// The bitmap is also inserted into MediaStore, and a media scan is broadcast for
				// the written file so it appears in the gallery; errors here are only printed.
				MediaStore.Images.Media.insertImage(activity.getContentResolver(),
						bitMap, path, null);
				Intent intent = new Intent(
						"android.intent.action.MEDIA_SCANNER_SCAN_FILE");
				intent.setData(Uri.fromFile(outputFile));
				activity.sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setCallback(XiPuSDKCallback callback) {
		mCallback = callback;
	}

	/**
	 * 累加调用计数，达到5次时重置计数并返回true
	 * 
	 * @return
	 */
	public static boolean countDeveloperTap() {
		// While the count is 1 to 4 it rises and false is returned; the fifth call finds 5, resets
		// it to 1 and returns true, so every fifth call in a row returns true.
		if (mDeveloperCount < 5) {
			mDeveloperCount = mDeveloperCount + 1;
			return false;
		}
		mDeveloperCount = 1;
		return true;
	}

	public static void showProgress(Context context, boolean cancelable,
			long cancelDelayMillis) {
		if (!SOCommonUtil.hasContext(context)) {
			return;
		}
		// A call while a dialog is held returns at once, without showing another or scheduling a
		// cancel.
		if (XiPuUtil.mXiPuProgressDialog != null) {
			return;
		}
		try {
			XiPuUtil.mXiPuProgressDialog = new XiPuLoadingProgressDialog(
					context);
			XiPuUtil.mXiPuProgressDialog.setCancelable(cancelable);
			XiPuUtil.mXiPuProgressDialog.show();
		} catch (Exception e) {
			// If creating or showing throws, the reference is cleared so a later call can try
			// again.
			XiPuUtil.mXiPuProgressDialog = null;
		}
		if (cancelDelayMillis > 0L) {
			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one; when the delay ends it cancels whichever dialog is held then.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					XiPuUtil.cancelProgress();
				}
			}, cancelDelayMillis);
		}
	}
}
