/*
 * Requests the runtime permissions passed in EXTRA_PERMISSIONS and finishes once all are granted,
 * first starting the app-log helper when ParamUtil says to. Each attempt is driven from onResume
 * through obtainPermissions and gated by two flags. isRequireCheck skips one resume after a
 * denial, so the explanation dialog is not followed at once by a new request. isObtainPermission
 * is cleared on every pause, which stops automatic re-requests until the user confirms the retry
 * dialog. A denial leads to a retry dialog or, when the system will no longer prompt, to a dialog
 * that opens the app's settings page.
 */
package com.valtavo.msdk.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.util.JRTTUtils;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.PermissionsChecker;
import com.valtavo.msdk.util.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查权限并完成申请权限流程，检查到未授权的权限后，会弹框询问用户。
 * 需要在启动Activity的时候通过 EXTRA_PERMISSIONS 传入待申请的权限组。
 */
public class PermissionsActivity extends XiPuBaseActivity {

	private static final int PERMISSION_REQUEST_CODE = 0; // 权限请求码
	public static final String EXTRA_PERMISSIONS = "me.chunyu.clwang.permission.extra_permission"; // 权限参数
	public static final int PERMISSIONS_GRANTED = 0; // 权限授权
	public static final int PERMISSIONS_DENIED = 1; // 权限拒绝

	private PermissionsChecker mChecker; // 权限检测器
	private boolean isRequireCheck; // 是否需要系统权限检测
	private XiPuDialog dialog;
	private XiPuDialog.Builder builder;
	private XiPuDialog openAppDetailsDialog;
	private XiPuDialog.Builder openAppDetailsBuilder;
	private boolean isObtainPermission=true;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fails fast when launched without the permission array, because every resume reads it
		// again.
		if (getIntent() == null || !getIntent().hasExtra(EXTRA_PERMISSIONS)) {
			throw new RuntimeException("PermissionsActivity传值为空!");
		}
		setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_permissions"));
		mChecker = new PermissionsChecker(this);
		isRequireCheck = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Any pause, including the one caused by the system permission prompt, clears this flag.
		// Later resumes then check but do not request again until the retry dialog's button sets
		// it back.
		isObtainPermission=false;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode != PERMISSION_REQUEST_CODE) {
			return;
		}
		// An empty result array means the request was interrupted; nothing is done here and the
		// next resume decides what happens.
		if (grantResults.length > 0) {
			List<String> missingPermissionList = new ArrayList<>();
			// permissions and grantResults are parallel arrays, so index i pairs a permission with
			// its outcome.
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					missingPermissionList.add(permissions[i]);
				}
			}
			if (missingPermissionList.isEmpty()) {// 全部权限可用
				isRequireCheck = true;
				allPermissionsGranted();
			} else {// 权限有问题
				boolean neverAskAgain = false;
				for (String permission : missingPermissionList) {
					// shouldShowRequestPermissionRationale returns false after the user chose not
					// to be asked again, so a single such permission sends the whole missing list
					// down the settings path.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(
							this, permission)) {
						neverAskAgain = true;
						break;
					}
				}
				if (neverAskAgain) { // 权限没有授权，并选择了不再提示
							// 先弹窗提示，设置为允许后再打开设置界面
					openAppDetails(PermissionUtils.getInstance()
							.getPermissionNames(missingPermissionList));
					return;
				} else { // 权限没有授权，并未选择不再提示
					// Makes the resume that follows the system prompt skip its check and only
					// reset the flag, so the dialog appears instead of a new request.
					isRequireCheck = false;
					createMissingPermissionDialog(missingPermissionList);
				}
			}

		} 
	}

	@Override
	protected void onResume() {
		super.onResume();
		obtainPermissions();
	}

	/**
	 * 重要权限没有授权，提示后重新申请
	 */
	private void createMissingPermissionDialog(List<String> missingPermissionList) {
		// The builder and dialog are built once; the message lists the permissions missing on that
		// first call and is reused unchanged by later calls.
		if(builder == null) {
			builder = new XiPuDialog.Builder(this);
			builder.setTitle(SOCommonUtil.S(this, "xp_help"))
			.setMessage(
					SOCommonUtil.S(this, "xp_string_help_text1") + PermissionUtils.getInstance().getPermissionNames(missingPermissionList)
							+ SOCommonUtil.S(this, "xp_string_help_text2"))
					.setConfirm(SOCommonUtil.S(this, "xp_confirm"));
			builder.setCanceable(false);
			builder.setPositiveButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming sets both flags again and requests at once, without waiting for a
					// resume.
					isRequireCheck = true;
					isObtainPermission=true;
					obtainPermissions();
				}
			});
		}
		if(dialog == null) {
			dialog = builder.create();
		}
		// No dialog is shown on a finishing activity, and a dialog already on screen is not shown
		// a second time.
		if(!isFinishing()){
			if(!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	/**
	 * 启动应用的设置
	 */
	private void startAppPermissionsSettings() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(Uri.parse("package:" + getPackageName()));
		// NEW_TASK opens settings in its own task and NO_HISTORY drops it from the back stack once
		// the user leaves it; on return, onResume checks the permissions again.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
	}

	/**
	 * 获取权限参数
	 */
	private String[] getPermissions() {
		return getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
	}
	/**
	 * 请求授权
	 */
	private void obtainPermissions() {
		// Example: after a denial isRequireCheck is false, so the next call only sets it to true,
		// and the call after that checks again.
		if(isRequireCheck){
			String[] permissions = getPermissions();
			// If any permission is missing, a request is made only while isObtainPermission is
			// true; if all are granted the activity finishes, even when no request was ever made.
			if (mChecker.lacksPermissions(permissions)) {
				// 请求权限
				if(isObtainPermission) {
					requestPermissions(permissions);
				}
			} else {// 全部权限均已获取
				allPermissionsGranted();
			}
		}else{
			isRequireCheck = true;
		}
	}

	/**
	 * Shared exit for both the resume check and the result callback.
	 */
	private void allPermissionsGranted() {
		if (ParamUtil.isUseJrtt()) {
			JRTTUtils.getInstance().initRangersAppLog(PermissionsActivity.this);
		}
		finish();
	}

	/**
	 * 请求权限
	 */
	private void requestPermissions(String... permissions) {
		ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	public void initView() {

	}

	@Override
	public void initListener() {

	}

	@Override
	public void initExecute() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void releaseView() {
		// Dismisses and drops both dialogs and both builders, so the next call to either dialog
		// method builds them again.
		if(dialog != null) {
			if(dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
		if(openAppDetailsDialog != null) {
			if(openAppDetailsDialog.isShowing()) {
				openAppDetailsDialog.dismiss();
			}
			openAppDetailsDialog = null;
		}
		builder = null;
		openAppDetailsBuilder = null;
	}

	/**
	 * 权限被拒绝且不再提示，打开应用设置
	 *
	 * @param permissionsName 权限名称
	 */
	public void openAppDetails(String permissionsName) {
		//判断dialog是否显示
		if(dialog != null){
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}
		// The tip text is built on every call but is used only when the builder is first created.
		StringBuilder sb = new StringBuilder();
		sb.append(PermissionUtils.PermissionTipPrefix);
		sb.append(permissionsName);
		sb.append(PermissionUtils.PermissionTipSuffix);
		if(openAppDetailsBuilder == null) {
			openAppDetailsBuilder = new XiPuDialog.Builder(this);
			openAppDetailsBuilder.setTitle(SOCommonUtil.S(this, "xp_help"))
					.setMessage(
							sb.toString())
					.setConfirm(PermissionUtils.PermissionDialogPositiveButton);
			openAppDetailsBuilder.setCanceable(false);
			openAppDetailsBuilder.setPositiveButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Leaves isRequireCheck true so the resume after returning from settings
					// checks the permissions again.
					isRequireCheck = true;
					startAppPermissionsSettings();
				}
			});
		}
		if(openAppDetailsDialog == null) {
			openAppDetailsDialog = openAppDetailsBuilder.create();
		}
		if(!isFinishing()){
			if(!openAppDetailsDialog.isShowing()) {
				openAppDetailsDialog.show();
			}
		}
	}
}
