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
	private static int DEVELOPER_COUNT = 1;
	private static XiPuSDKCallback mCallback;
	public static XiPuLoadingProgressDialog mXiPuProgressDialog;

	public static void cancelProgress() {
		try {
			if (XiPuUtil.mXiPuProgressDialog != null) {
				XiPuUtil.mXiPuProgressDialog.cancel();
				XiPuUtil.mXiPuProgressDialog = null;
			}
		} catch (Exception e) {
		}
	}

	private static Bitmap captureScreen(Activity activity,
			String userName, String password) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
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

	public static Bitmap getViewBitmap(Activity paramActivity, View paramView) {
		paramView.setDrawingCacheEnabled(true);
		paramView.buildDrawingCache();
		Bitmap localBitmap1 = paramView.getDrawingCache();
		if (localBitmap1 == null) {
			Bitmap localBitmap2 = Bitmap.createBitmap(paramView.getWidth(),
					paramView.getHeight(), Bitmap.Config.ARGB_8888);
			paramView.draw(new Canvas(localBitmap2));
			return localBitmap2;
		}
		Bitmap localBitmap3 = Bitmap.createBitmap(localBitmap1);
		if (localBitmap3 == null) {
			return null;
		}
		paramView.setDrawingCacheEnabled(false);
		localBitmap3.setHasAlpha(false);
		localBitmap3.prepareToDraw();
		return localBitmap3;
	}

	/**
	 * 隐藏底部工具栏
	 * 
	 * @param activity
	 */
	public static void hideBottomUIMenu(Activity activity) {
		// 隐藏包含软键盘的工具栏
		if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower
																		// api
			View v = activity.getWindow().getDecorView();
			if (v == null) {
				return;
			}
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= 19) { // for new api versions.
			View decorView = activity.getWindow().getDecorView();
			if (decorView == null) {
				return;
			}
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
	 * @param paramView
	 *            : 被截得View
	 * @param paramInt1
	 *            ：View宽度
	 * @param paramInt2
	 *            ：View高度
	 */
	private static void layoutView(Activity activity, View paramView,
			int paramInt1, int paramInt2) {
		paramView.layout(0, 0, paramInt1, paramInt2);
		int i = View.MeasureSpec.makeMeasureSpec(paramInt1, 1073741824);
		int j = View.MeasureSpec.makeMeasureSpec(paramInt2,
				-2147483648);
		paramView.measure(i, j);
		paramView.layout(0, 0, paramView.getMeasuredWidth(),
				paramView.getMeasuredHeight());
	}

	/**
	 * 打开网页链接
	 * 
	 * @param paramActivity
	 * @param paramString
	 * @param paramBoolean
	 */
	public static void openUrl(Activity paramActivity, String paramString,
			boolean paramBoolean) {
		Uri localUri = Uri.parse(paramString);
		String str1 = localUri.getScheme();
		String str2 = localUri.getHost();
		if (!"kwsdk".equals(str1)) {
			if ((paramActivity != null) && (!paramActivity.isFinishing())) {
				Intent localIntent2 = new Intent(paramActivity,
						BrowserActivity.class);
				localIntent2.putExtra("url", paramString);
				localIntent2.putExtra("is_close_view", paramBoolean);
				paramActivity.startActivity(localIntent2);
			}
		} else if ("jump_url".equals(str2)) {
			String str3 = localUri.getQueryParameter("url");
			if (!TextUtils.isEmpty(str3)) {
				Intent localIntent1 = new Intent();
				localIntent1.setAction("android.intent.action.VIEW");
				localIntent1.setData(Uri.parse(str3));
				if ((paramActivity != null) && (!paramActivity.isFinishing()))
					paramActivity.startActivity(localIntent1);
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
		String filename = username + "_" + activity.getPackageName() + ".png";

		// 創建文件
		String sdcardName = SOFileUtil.getSDPath(activity, false);
		String fileUrl = sdcardName + File.separator + Environment.DIRECTORY_DCIM + File.separator
				+ "Camera" + File.separator;
		String path = "";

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
				MediaStore.Images.Media.insertImage(activity.getContentResolver(),
						bitMap, path, null);
				Intent localIntent3 = new Intent(
						"android.intent.action.MEDIA_SCANNER_SCAN_FILE");
				Uri localUri2 = Uri.fromFile(outputFile);
				localIntent3.setData(localUri2);
				activity.sendBroadcast(localIntent3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setCallback(XiPuSDKCallback paramXiPuSDKCallback) {
		mCallback = paramXiPuSDKCallback;
	}

	/**
	 * 累加调用计数，达到5次时重置计数并返回true
	 * 
	 * @return
	 */
	public static boolean setDEVELOPER_COUNT() {
		if (DEVELOPER_COUNT < 5) {
			DEVELOPER_COUNT = DEVELOPER_COUNT + 1;
			return false;
		}
		DEVELOPER_COUNT = 1;
		return true;
	}

	public static void showProgress(Context context, boolean paramBoolean,
			long paramLong) {
		if (!SOCommonUtil.hasContext(context)) {
			return;
		}
		if (XiPuUtil.mXiPuProgressDialog != null) {
			return;
		}
		try {
			XiPuUtil.mXiPuProgressDialog = new XiPuLoadingProgressDialog(
					context);
			XiPuUtil.mXiPuProgressDialog.setCancelable(paramBoolean);
			XiPuUtil.mXiPuProgressDialog.show();
		} catch (Exception e) {
			XiPuUtil.mXiPuProgressDialog = null;
		}
		if (paramLong > 0L) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					XiPuUtil.cancelProgress();
				}
			}, paramLong);
		}
	}
}
