/*
 * Runs a multi-screen account flow inside one activity: login, account and phone registration,
 * forgotten password, phone binding and real-name binding are separate panels that switchShowView
 * shows or hides by page code. initView binds every view, then checkConfigData waits until
 * ParamUtil holds a config before initUrlView opens the main page. Each network action posts
 * through SOHttpConnection, and on success writes the user, menu, notice, marquee and flag values
 * into ParamUtil. userCallBack then queues follow-up steps in dialogList, and runDialog takes them
 * one by one until loginCallBack reports to the XiPuSDK callback and finishes. One CountDownTimer
 * is shared by the three send-code buttons, and mCurrentSendCode decides which button shows it.
 */
package com.valtavo.msdk.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.startobj.util.check.SOCheckUtil;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.http.SOCallBack;
import com.startobj.util.http.SOHttpConnection;
import com.startobj.util.http.SOJsonMapper;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.http.SOServertReturnErrorException;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.network.SONetworkUtil;
import com.startobj.util.string.SOStringUtil;
import com.startobj.util.toast.SOToastUtil;
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.adapter.UserAdapter;
import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.model.AnnouncementModel;
import com.valtavo.msdk.model.BallMenuModel;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.model.MarqueeModel;
import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.util.DataReportUtils;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.XPJSONObject;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The base-class hooks initView, initData, initListener, initExecute and releaseView are
 * overridden here. mAdapter exists only after initExecute runs, yet initUrlView and
 * obtainLastUserInfo use it without a null check. So initExecute must have run before the config
 * path reaches the main page.
 */
public class LoginActivity extends XiPuBaseActivity {
	
	protected static final String TAG = LoginActivity.class.getName();
	
	/**
	 * Page codes for switchShowView, together with SELECTED_FORGET_PWD_VIEW below. They are only
	 * compared for equality, so each just needs to differ from the others.
	 */
	private static final int MAIN_VIEW = 901;
	private static final int REGISTERACCOUNT_VIEW = 902;
	private static final int REGISTERPHONE_VIEW = 903;
	private static final int BINDPHONE_VIEW = 904;
	private static final int BINDIDENTITY_VIEW=906;
	/**
	 * Drawable ids resolved by name in initRes. The arrow pair marks the saved-user list as open
	 * or closed, and the eye pair marks whether the login password is shown.
	 */
	private int mXpRes_arrow_up;
	private int mXpRes_arrow_down;
	private int mXpRes_eye_close;
	private int mXpRes_eye_open;
	
	private RelativeLayout mXpLayout_login_root;
	private RelativeLayout mXpLayout_login_main;
	private RelativeLayout mXpLayout_login_service;
	private RelativeLayout mXpLayout_login_register_account;
	private RelativeLayout mXpLayout_login_register_phone;
	private RelativeLayout mXpLayout_login_bind_phone;
	private RelativeLayout mXpLayout_login_bind_identity;
	private RelativeLayout mXpLayout_list_root;
	private RelativeLayout mXpLayout_login_user_agreement;
	
	private ImageButton mXpIb_login_back;
	private ImageButton mXpIb_login_userList;
	private ImageButton mXpIb_login_showPwd;

	private TextView mXpTv_login_forget_password;
	private TextView mXpTv_login_now_login;
	private TextView mXpTv_login_register_phone;
	private TextView mXpTv_login_oneKey_register;
	private TextView mXpTv_login_title_name;
	private TextView mXpTv_login_service_tv;

	private EditText mXpEt_login_username;
	private EditText mXpEt_login_password;

	private ImageView mXpIv_identity_jump;
	private ListView mXpLv_login_listView;
	
	// 隐藏显示密码标记
	private boolean isShowPwd_Login = false;
	
	/**
	 * Supplies the saved-user drop-down. It is created in initExecute with an empty list, refilled
	 * through notifyUserDataChange, and released and set to null in releaseView. Only userCallBack
	 * checks it for null.
	 */
	private UserAdapter mAdapter;

	/**
	 * Holds the most recent success dialog so releaseView can dismiss it if it is still showing
	 * when the activity is torn down.
	 */
	private XiPuDialog mXiPuDialog;
	
	/******************* 忘记密码界面(803) *******************/
	// 忘记密码界面
	private static final int SELECTED_FORGET_PWD_VIEW = 803;
	// 忘记密码界面
	private RelativeLayout mXpLayout_login_forget_pwd;
	// 忘记密码界面手机号码编辑框
	private EditText mXpEt_forget_phone;
	// 忘记密码界面验证码编辑框
	private EditText mXpEt_forget_code;
	// 忘记密码界面新密码
	private EditText mXpEt_forget_new_pwd;
	// 忘记密码界面发送验证码
	private TextView mXpTv_forget_send_code;
	// 忘记密码界面确认
	private TextView mXpTv_forget_confirm;

	/**
	 * Tags for which send-code button started the current request. A click handler stores one in
	 * mCurrentSendCode before calling sendVerifyCode, and both the success handler and the
	 * countdown tick read it back to pick the button and fields to update.
	 */
	private static final int FORGET_PWD_SEND_CODE = 1002;
	private static final int BIND_PHONE_SEND_CODE = 1003;
	private static final int REGISTER_PHONE_SEND_CODE = 1001;
	
	/******************* 手机号码注册界面(903) *******************/
	// 手机号码注册界面手机号码编辑框
	private EditText mXpEt_register_phone;
	// 手机号码注册界面发送验证码
	private TextView mXpTv_register_sendCode;
	// 手机号码注册界面验证码编辑框
	private EditText mXpEt_register_code;
	// 手机号码注册界面密码编辑框
	private EditText mXpEt_register_pwd;
	// 手机号码注册界面注册按钮
	private TextView mXpTv_register_phone_register;
	// 隐私协议
	private CheckBox mXpCb_register_phone_protocol;
	//跳转到用户协议界面
	private TextView mXpTv_register_phone_jump;

	/******************* 绑定手机号码界面(904) *******************/

	private EditText mXpEt_bind_phone;

	private TextView mXpTv_bind_sendCode;

	private EditText mXpEt_bind_code;

	private CheckBox mXpCb_bind_phone_remind;

	private TextView mXpTv_bind_phone_remind;

	private TextView mXpTv_bind_phone_confirm;

	private TextView mXpTv_bind_phone_jump;
	
	/******************* 绑定实名认证界面(906) *******************/	
	private EditText mXpEt_bind_identity_name;
	
	private EditText mXpEt_bind_identity_card;
	
	private TextView mXpTv_bind_identity_confirm;
	
	private ScrollView mXpSl_user_agreement_scrollview;
	
	private TextView mXpTv_user_agreement_content;
	
	private ImageView mXpIv_user_agreement_close;

	/******************* 账号注册界面(902) *******************/

	private EditText mXpEt_register_account_name;

	private EditText mXpEt_register_account_pwd;
	
	private TextView mXpTv_register_account_register;
	
	private TextView mXpTv_register_account_jump;
	
	private CheckBox mXpCb_register_account_protocol;
	
	/**
	 * Starts as the phone-registration tag, so a countdown tick before any send-code click would
	 * update the registration button.
	 */
	private int mCurrentSendCode = REGISTER_PHONE_SEND_CODE;

	/**
	 * Null when no countdown is pending. sendTimer creates it, and timeClear sets it back to null,
	 * which is how timeCancel knows whether there is anything to stop.
	 */
	private CountDownTimer timer;
	
	//是否需要识别忘记密码后用户名的显示
	private boolean isForget_setLoginAccount = false;
	
	/**
	 * The content view is set before any lookup so the init methods find their views. initRes
	 * resolves drawables next. checkConfigData comes last because it may call initUrlView at once,
	 * and initUrlView touches views bound by the calls above.
	 */
	@Override
	public void initView() {
		this.setContentView(SOCommonUtil.getRes4Lay(getApplicationContext(),
				"xp_activity_login"));

		// Panels and the back button are bound first. switchShowView uses them for every page,
		// including the forget-password panel that initForgetPwdView binds.
		initLayoutView();
		initTitleView();
		initMainView();
		initForgetPwdView();
		initRegisterPhoneView();
		initBindPhoneView();
		initBindIdentityView();
		initUserAgreementView();
		initRegisterView();
		initRes();
		checkConfigData();
	}

	/**
	 * Binds the agreement overlay. showUserAgreementView fills the text and shows it, and the
	 * close icon hides it again in onClick.
	 */
	private void initUserAgreementView() {
		mXpTv_user_agreement_content = (TextView) backViewByName("xp_user_agreement_content");
		mXpIv_user_agreement_close = (ImageView) backViewByName("xp_user_agreement_close");
		mXpSl_user_agreement_scrollview = (ScrollView) backViewByName("xp_user_agreement_scrollview");
	}

	/**
	 * Binds the real-name inputs. Their text is cleared each time switchShowView opens the
	 * identity page, and read by the confirm branch of onClick.
	 */
	private void initBindIdentityView() { 
		mXpEt_bind_identity_name = (EditText) backViewByName("xp_et_bind_identity_name");
		mXpEt_bind_identity_card = (EditText) backViewByName("xp_et_bind_identity_card");
		mXpTv_bind_identity_confirm = (TextView) backViewByName("xp_tv_bind_identity_confirm");
	}

	/**
	 * Binds the phone-binding inputs. The checkbox records whether to stop reminding this user,
	 * and is read only when the skip button is pressed.
	 */
	private void initBindPhoneView() {
		mXpEt_bind_phone = (EditText) backViewByName("xp_et_bind_phone");
		mXpTv_bind_sendCode = (TextView) backViewByName("xp_tv_bind_sendcode");
		mXpEt_bind_code = (EditText) backViewByName("xp_et_bind_code");

		mXpCb_bind_phone_remind = (CheckBox) backViewByName("xp_cb_bind_phone_remind");
		mXpTv_bind_phone_remind = (TextView) backViewByName("xp_tv_bind_phone_remind");

		mXpTv_bind_phone_confirm = (TextView) backViewByName("xp_tv_bind_phone_confirm");
		mXpTv_bind_phone_jump = (TextView) backViewByName("xp_tv_bind_phone_jump");
	}

	/**
	 * Binds the phone-registration page. The checkbox must be ticked before register4APhone sends
	 * anything, and the protocol label opens the agreement overlay.
	 */
	private void initRegisterPhoneView() {
		mXpEt_register_phone = (EditText) backViewByName("xp_et_register_phone");
		mXpTv_register_sendCode = (TextView) backViewByName("xp_tv_register_sendcode");
		mXpEt_register_code = (EditText) backViewByName("xp_et_register_code");
		mXpEt_register_pwd = (EditText) backViewByName("xp_ed_register_phonepwd");
		mXpTv_register_phone_register = (TextView) backViewByName("xp_tv_register_phone_register");
		mXpCb_register_phone_protocol = (CheckBox) backViewByName("xp_cb_register_phone_agree_protocol");
		mXpTv_register_phone_jump = (TextView) backViewByName("xp_tv_register_phone_agree_protocol2");
	}

	/**
	 * Binds the account-registration page. The one-key flow fills its name and password fields
	 * from the random account the server returns.
	 */
	private void initRegisterView() {
		mXpEt_register_account_name = (EditText) backViewByName("xp_et_register_account");
		mXpEt_register_account_pwd = (EditText) backViewByName("xp_et_register_password");
		mXpCb_register_account_protocol = (CheckBox) backViewByName("xp_cb_register_account_agree_protocol");
		mXpTv_register_account_jump = (TextView) backViewByName("xp_tv_register_account_agree_protocol2");
		mXpTv_register_account_register = (TextView) backViewByName("xp_tv_register_account_register");
	}

	/**
	 * Binds the forgotten-password page. It is bound here rather than in initLayoutView, and
	 * switchShowView needs it for every page code.
	 */
	private void initForgetPwdView() {
		mXpLayout_login_forget_pwd = (RelativeLayout) backViewByName("xp_layout_login_forget_pwd");
		mXpEt_forget_phone = (EditText) backViewByName("xp_et_forget_phone");
		mXpEt_forget_code = (EditText) backViewByName("xp_et_forget_code");
		mXpEt_forget_new_pwd = (EditText) backViewByName("xp_ed_forget_phone_pwd");
		mXpTv_forget_send_code = (TextView) backViewByName("xp_tv_forget_sendcode");
		mXpTv_forget_confirm = (TextView) backViewByName("xp_tv_forget_phone_confirm");
	}

	/**
	 * Binds the main login page. mXpLayout_list_root wraps the saved-user ListView and is what the
	 * arrow button shows or hides.
	 */
	private void initMainView() {
		mXpLayout_list_root = (RelativeLayout) backViewByName("xp_lv_login_list_root");
		mXpIb_login_userList = (ImageButton) backViewByName("xp_ib_login_userlist");
		mXpEt_login_username = (EditText) backViewByName("xp_et_login_username");
		mXpIb_login_showPwd = (ImageButton) backViewByName("xp_ib_login_showpwd");
		mXpEt_login_password = (EditText) backViewByName("xp_et_login_password");
		mXpTv_login_forget_password = (TextView) backViewByName("xp_tv_login_forget_password");
		mXpTv_login_now_login = (TextView) backViewByName("xp_tv_login_now_login");
		mXpTv_login_register_phone = (TextView) backViewByName("xp_tv_login_phone_register");
		mXpTv_login_oneKey_register = (TextView) backViewByName("xp_tv_login_onekey_register");
		mXpLv_login_listView = (ListView) backViewByName("xp_lv_login_userlist");
	}

	/**
	 * Binds the title area. The service link views stay hidden unless the config holds a service
	 * URL, and the identity skip icon is shown only on the identity page.
	 */
	private void initTitleView() {
		mXpTv_login_title_name = (TextView) backViewByName("xp_tv_login_title_name");
		mXpLayout_login_service = (RelativeLayout) backViewByName("user_service_root");
		mXpTv_login_service_tv = (TextView) backViewByName("user_service_tv");
		mXpIv_identity_jump = (ImageView) backViewByName("user_identity_jump");
	}

	private void initLayoutView() {
		mXpLayout_login_root = (RelativeLayout) backViewByName("xp_layout_login_root");
		mXpIb_login_back = (ImageButton) backViewByName("xp_ib_login_back_newgame_back");
		mXpLayout_login_main = (RelativeLayout) backViewByName("xp_layout_login_main");
		mXpLayout_login_register_phone = (RelativeLayout) backViewByName("xp_layout_login_register_phone");
		mXpLayout_login_bind_phone = (RelativeLayout) backViewByName("xp_layout_login_bind_phone");
		mXpLayout_login_bind_identity=(RelativeLayout) backViewByName("xp_layout_login_bind_identity");
		mXpLayout_login_register_account = (RelativeLayout) backViewByName("xp_layout_login_register_account");
		mXpLayout_login_user_agreement = (RelativeLayout) backViewByName("xp_layout_login_user_agreement");

	}

	/**
	 * Looks up the mipmap ids once so the click handlers can swap icons with setImageResource
	 * without another name lookup.
	 */
	private void initRes() {
		mXpRes_arrow_up = SOCommonUtil.getRes4Mip(getApplicationContext(),
				"xp_login_user_arrow_up");
		mXpRes_arrow_down = SOCommonUtil.getRes4Mip(getApplicationContext(),
				"xp_login_user_arrow_down");
		mXpRes_eye_close = SOCommonUtil.getRes4Mip(getApplicationContext(),
				"xp_login_user_eye_close");
		mXpRes_eye_open = SOCommonUtil.getRes4Mip(getApplicationContext(),
				"xp_login_user_eye_open");
	}
	
	/**
	 * 判断显示的view类型 markPage 901 显示登陆的page 902 显示账号注册界面 903 显示手机号码注册界面 904
	 * 显示绑定手机号码界面 906 显示实名认证界面 803 显示忘记密码界面
	 * 
	 * @param markPage
	 * 
	 */
	@SuppressLint("NewApi")
	private void switchShowView(int markPage) {
		// Each branch sets VISIBLE or GONE only on the panels it names and leaves the rest as they
		// are. Anyone adding a page must check which panels other pages may have left visible.
		// Every branch also sets the title from a string resource.
		if (MAIN_VIEW == markPage) {
			mXpIb_login_back.setVisibility(View.GONE);
			mXpLayout_login_register_phone.setVisibility(View.GONE);
			mXpLayout_login_register_account.setVisibility(View.GONE);
			mXpLayout_login_forget_pwd.setVisibility(View.GONE);
			mXpIv_identity_jump.setVisibility(View.GONE);
			mXpLayout_login_bind_identity.setVisibility(View.GONE);
			mXpLayout_login_main.setVisibility(View.VISIBLE);
			mXpTv_login_title_name.setText(SOCommonUtil.getRes4Str(
					getApplicationContext(), "xp_title_login"));
			// isForget_setLoginAccount is set only after a successful password reset. The username
			// is then filled from the forget-page phone field and the stale password is cleared.
			// The flag is reset at once, so the next visit loads the last saved user again.
			if(isForget_setLoginAccount){
				mXpEt_login_username.setText(mXpEt_forget_phone.getText().toString());
				mXpEt_login_password.setText("");
				isForget_setLoginAccount = false;
			}else{
				obtainLastUserInfo();
			}
		} else if (REGISTERACCOUNT_VIEW == markPage) {
			// The saved-user list is hidden too, so returning to the main page later starts with
			// it collapsed even if it was open before the one-key register click.
			mXpLayout_list_root.setVisibility(View.GONE);
			mXpLayout_login_main.setVisibility(View.GONE);
			mXpLayout_login_register_phone.setVisibility(View.GONE);
			mXpLayout_login_bind_identity.setVisibility(View.GONE);
			mXpIv_identity_jump.setVisibility(View.GONE);
			mXpLayout_login_forget_pwd.setVisibility(View.GONE);
			mXpIb_login_back.setVisibility(View.VISIBLE);
			mXpLayout_login_register_account.setVisibility(View.VISIBLE);
			
			mXpTv_login_title_name.setText(SOCommonUtil.getRes4Str(
					getApplicationContext(), "xp_title_register_account"));
		} else if (REGISTERPHONE_VIEW == markPage) {
			mXpLayout_login_main.setVisibility(View.GONE);
			mXpLayout_login_register_account.setVisibility(View.GONE);
			mXpIv_identity_jump.setVisibility(View.GONE);
			mXpIb_login_back.setVisibility(View.VISIBLE);
			mXpLayout_login_register_phone.setVisibility(View.VISIBLE);
			mXpTv_login_title_name.setText(SOCommonUtil.getRes4Str(
					getApplicationContext(), "xp_title_register_phone"));
			// The fields are cleared and any running countdown is cancelled each time the page
			// opens. A countdown started on another page would otherwise keep the send buttons
			// disabled and relabelled here.
			mXpEt_register_phone.setText("");
			mXpEt_register_code.setText("");
			mXpEt_register_pwd.setText("");
			timeCancel();
		} else if (BINDPHONE_VIEW == markPage) {
			mXpLayout_login_main.setVisibility(View.GONE);
			// The back button is hidden on this page, so it is left only through confirm, which
			// calls bindPhone, or through skip, which calls runDialog.
			mXpIb_login_back.setVisibility(View.GONE);
			mXpIv_identity_jump.setVisibility(View.GONE);
			mXpLayout_login_register_account.setVisibility(View.GONE);
			mXpLayout_login_register_phone.setVisibility(View.GONE);
			mXpLayout_login_bind_identity.setVisibility(View.GONE);
			mXpLayout_login_bind_phone.setVisibility(View.VISIBLE);
			mXpTv_login_title_name.setText(SOCommonUtil.getRes4Str(
					getApplicationContext(), "xp_title_bind_phone"));
			// Only the phone and code are cleared. The remind checkbox keeps its last state.
			mXpEt_bind_phone.setText("");
			mXpEt_bind_code.setText("");
		} else if(BINDIDENTITY_VIEW == markPage) {
			mXpLayout_login_main.setVisibility(View.GONE);
			mXpLayout_login_register_account.setVisibility(View.GONE);
			mXpIb_login_back.setVisibility(View.VISIBLE);
			mXpLayout_login_register_phone.setVisibility(View.GONE);
			mXpLayout_login_bind_phone.setVisibility(View.GONE);
			mXpLayout_login_bind_identity.setVisibility(View.VISIBLE);
			// A force-identity value of "1" hides the skip icon, so the page can only be left
			// through a successful bindIdentity or the back button. Any other value, including
			// null, lets the user skip.
			if("1".equals(ParamUtil.getForceIdentity())){
				mXpIv_identity_jump.setVisibility(View.GONE);
			}else{
				mXpIv_identity_jump.setVisibility(View.VISIBLE);
			}
			mXpTv_login_title_name.setText(SOCommonUtil.getRes4Str(
					getApplicationContext(), "xp_title_bind_identity"));
			mXpEt_bind_identity_card.setText("");
			mXpEt_bind_identity_name.setText("");
		}else if (SELECTED_FORGET_PWD_VIEW == markPage) {
			mXpLayout_login_main.setVisibility(View.GONE);
			mXpLayout_login_register_account.setVisibility(View.GONE);
			mXpIb_login_back.setVisibility(View.VISIBLE);
			mXpIv_identity_jump.setVisibility(View.GONE);
			mXpLayout_login_forget_pwd.setVisibility(View.VISIBLE);
			mXpLayout_login_register_phone.setVisibility(View.GONE);
			mXpLayout_login_bind_identity.setVisibility(View.GONE);
			mXpLayout_login_bind_phone.setVisibility(View.GONE);
			// Fields are cleared and the countdown cancelled when entering, as on the
			// phone-registration page. The phone typed here is what the main page shows after a
			// successful reset.
			mXpEt_forget_phone.setText("");
			mXpEt_forget_code.setText("");
			mXpEt_forget_new_pwd.setText("");
			timeCancel();
			mXpTv_login_title_name.setText(SOCommonUtil.getRes4Str(
					getApplicationContext(), "xp_forget_password"));
		} 
	}

	/**
	 * 检查配置文件信息，主要初始化所需URL
	 */
	private void checkConfigData() {
		// If the config is already loaded the main page opens at once. Otherwise a progress
		// indicator is shown and obtainConfig is given checkConfigDataHandler, which keeps asking
		// again until a config is present.
		if (ParamUtil.getConfigModel() != null) {
			initUrlView();
		} else {
			XiPuUtil.showProgress(LoginActivity.this, false,
					0);
			ParamUtil.obtainConfig(LoginActivity.this, checkConfigDataHandler);
		}
	}

	/**
	 * 直接加载登陆接口，服务协议
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	protected void initUrlView() {
		// config is final so the two click listeners below can capture it. Both read the service
		// URL when clicked, not when created.
		final ConfigModel config = ParamUtil.getConfigModel();

		if (config != null) {
			// An empty or null service URL hides both the panel and its label, so neither can
			// start a VIEW intent with an empty URI.
			if (TextUtils.isEmpty(config.getService_url())) {
				mXpLayout_login_service.setVisibility(View.GONE);
				mXpTv_login_service_tv.setVisibility(View.GONE);
			} else {
				mXpLayout_login_service.setVisibility(View.VISIBLE);
				// Both the panel and its label open the service URL with a plain ACTION_VIEW
				// intent, which leaves the choice of app to the system.
				mXpLayout_login_service
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								intent.setData(Uri.parse(config
										.getService_url()));
								startActivity(intent);
							}
						});
				mXpTv_login_service_tv.setVisibility(View.VISIBLE);
				mXpTv_login_service_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						intent.setData(Uri.parse(config
								.getService_url()));
						startActivity(intent);
					}
				});
			}

			// The adapter is attached before MAIN_VIEW is shown because that branch calls
			// obtainLastUserInfo, which pushes the saved-user list into this adapter.
			mXpLv_login_listView.setAdapter(mAdapter);
			switchShowView(MAIN_VIEW);
		}
	}

	private void obtainLastUserInfo() {
		// The list from ParamUtil is treated as oldest first. The last entry fills both fields,
		// and each cursor is moved to the end of its text.
		List<UserModel> entityList = ParamUtil
				.getUserModelList();
		if ((entityList != null) && (entityList.size() > 0)) {
			// With three saved users, size 3 gives index 2, the third entry. With an empty or null
			// list the fields are left as they are.
			UserModel lastUser = entityList.get(entityList
					.size() - 1);
			mXpEt_login_username.setText(lastUser.getUsername());
			mXpEt_login_password.setText(lastUser.getPassword());
			mXpEt_login_username.setSelection(mXpEt_login_username.getText()
					.toString().length());
			mXpEt_login_password.setSelection(mXpEt_login_password.getText()
					.toString().length());
		}
		// Called even when the list is null or empty, so the drop-down always mirrors ParamUtil's
		// current list.
		mAdapter.notifyUserDataChange(entityList);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		
	}

	@Override
	public void initListener() {
		// Every listener is the activity itself, so all clicks land in onClick, which tells them
		// apart by resource id.
		mXpIb_login_back.setOnClickListener(this);
		mXpIb_login_userList.setOnClickListener(this);
		mXpIb_login_showPwd.setOnClickListener(this);
		mXpTv_login_forget_password.setOnClickListener(this);
		mXpTv_login_now_login.setOnClickListener(this);
		mXpTv_login_register_phone.setOnClickListener(this);
		mXpTv_login_oneKey_register.setOnClickListener(this);
		/******************* 忘记密码界面(803) *******************/
		// 发送忘记密码验证码
		mXpTv_forget_send_code.setOnClickListener(this);
		// 确认修改密码
		mXpTv_forget_confirm.setOnClickListener(this);
		/******************* 手机号码注册界面(903) *******************/
		mXpTv_register_sendCode.setOnClickListener(this);
		mXpTv_register_phone_register.setOnClickListener(this);
		/******************* 绑定手机号码界面(904) *******************/
		mXpTv_bind_sendCode.setOnClickListener(this);
		// 记住选择
		mXpTv_bind_phone_remind.setOnClickListener(this);
		// 绑定手机号码
		mXpTv_bind_phone_confirm.setOnClickListener(this);
		// 跳过手机号码绑定
		mXpTv_bind_phone_jump.setOnClickListener(this);
		// 确认实名认证
		mXpTv_bind_identity_confirm.setOnClickListener(this);
		
		mXpTv_login_title_name.setOnClickListener(this);
		/******************* 账号注册界面(902) *******************/
		mXpTv_register_account_register.setOnClickListener(this);
		mXpTv_register_account_jump.setOnClickListener(this);
		mXpTv_register_phone_jump.setOnClickListener(this);
		mXpIv_identity_jump.setOnClickListener(this);
		mXpIv_user_agreement_close.setOnClickListener(this);
	}

	@Override
	public void initExecute() {
		// Starts with an empty list. obtainLastUserInfo fills it once the main page opens.
		mAdapter = new UserAdapter(LoginActivity.this,
				new ArrayList<UserModel>());
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// Each branch resolves its id by name at click time and compares it with the clicked view.
		// The first matching branch wins, so branch order matters when two branches test the same
		// name.
		if (v.getId() == SOCommonUtil.getRes4Id(getApplicationContext(),
				"xp_ib_login_back_newgame_back")) {
			// Leaving the identity page by the back button clears every queued step, so the next
			// login or registration builds a fresh queue in userCallBack.
			if (mXpLayout_login_bind_identity.getVisibility() == View.VISIBLE) {
				dialogList.clear();
			}
			switchShowView(MAIN_VIEW);
		} else if (v.getId() == SOCommonUtil.getRes4Id(getApplicationContext(),
				"xp_ib_login_userlist")) {
			// Defaults describe closing the list. If the list is currently GONE, they flip to the
			// up arrow and VISIBLE, so each tap toggles the list.
			int tmpResId = mXpRes_arrow_down;
			int tmpStatus = View.GONE;
			if (View.GONE == mXpLayout_list_root.getVisibility()) {
				tmpResId = mXpRes_arrow_up;
				tmpStatus = View.VISIBLE;
			}
			mXpIb_login_userList.setImageResource(tmpResId);
			mXpLayout_list_root.setVisibility(tmpStatus);
		}  else if (v.getId() == SOCommonUtil.getRes4Id(getApplicationContext(),
				"user_identity_jump")) {
			// The identity skip icon moves on to the next queued step without sending anything, or
			// completes the login if the queue is empty.
			runDialog();
		}else if (v.getId() == SOCommonUtil.getRes4Id(getApplicationContext(),
				"xp_ib_login_showpwd")) {
			// isShowPwd_Login true means the text is shown now, so this tap masks it again with
			// the closed eye. Otherwise the visible-password type and the open eye are set. The
			// flag is flipped afterwards and the cursor is kept at the end.
			int tmpResId = 0;
			int tmpType = 0;
			if (isShowPwd_Login) {
				tmpType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
				tmpResId = mXpRes_eye_close;
			} else {
				tmpType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
				tmpResId = mXpRes_eye_open;
			}
			mXpIb_login_showPwd.setImageResource(tmpResId);
			mXpEt_login_password.setInputType(tmpType);
			isShowPwd_Login = !isShowPwd_Login;
			mXpEt_login_password.setSelection(mXpEt_login_password.getText()
					.length());
		} else if (v.getId() == SOCommonUtil.getRes4Id(getApplicationContext(),
				"xp_tv_login_forget_password")) {
			switchShowView(SELECTED_FORGET_PWD_VIEW);
		} else if (v.getId() == SOCommonUtil.getRes4Id(getApplicationContext(),
				"xp_tv_login_phone_register")) {
			switchShowView(REGISTERPHONE_VIEW);
		} else if (v.getId() == SOCommonUtil.getRes4Id(getApplicationContext(),
				"xp_tv_login_now_login")) {
			login(mXpEt_login_username.getText().toString(),
					mXpEt_login_password.getText().toString());
		} else if (v.getId() == SOCommonUtil.getRes4Id(getApplicationContext(),
				"xp_tv_login_onekey_register")) {
			
			// One-key registration is refused while the adapter holds any saved account, and a
			// hint toast is shown instead.
			if (mAdapter.getCount() > 0) {
				SOToastUtil.showShort(getString(SOCommonUtil.getRes4Str(
						getApplicationContext(), "xp_one_key_hint")));
				return;
			}
			// The request runs in the background, so the register page opens first. Its name and
			// password fields are filled when the request's onFinished runs.
			createRandomAccountFromInternet();
			switchShowView(REGISTERACCOUNT_VIEW);
		/******************* 忘记密码界面(803) *******************/	
		} else if (v.getId() == SOCommonUtil.getRes4Id(getApplicationContext(),
				"xp_tv_forget_sendcode")) {
			// The tag must be stored before sendVerifyCode, because the success handler and the
			// countdown ticks read it to pick the button to disable and relabel.
			mCurrentSendCode = FORGET_PWD_SEND_CODE;
			sendVerifyCode(mXpEt_forget_phone.getText().toString());
		} else if (v.getId() == SOCommonUtil.getRes4Id(getApplicationContext(),
				"xp_tv_forget_phone_confirm")) {
			// 忘记密码设置新密码
			forgetForSetNewPwd(mXpEt_forget_phone
					.getText().toString(), mXpEt_forget_code
					.getText().toString(), mXpEt_forget_new_pwd
					.getText().toString());
			/******************* 手机号码注册界面(903) *******************/
		} else if (v.getId() == SOCommonUtil.getRes4Id(getApplicationContext(),
				"xp_tv_register_sendcode")) {
			mCurrentSendCode = REGISTER_PHONE_SEND_CODE;
			sendVerifyCode(mXpEt_register_phone.getText().toString());
		} else if (v.getId() == SOCommonUtil.getRes4Id(getApplicationContext(),
				"xp_tv_register_phone_register")) {
			register4APhone(mXpEt_register_phone.getText()
					.toString(), mXpEt_register_code.getText()
					.toString(), mXpEt_register_pwd.getText().toString());
			/******************* 绑定手机号码界面 *******************/
		} else if (v.getId() == SOCommonUtil.getRes4Id(getApplicationContext(),
				"xp_tv_bind_sendcode")) {
			mCurrentSendCode = BIND_PHONE_SEND_CODE;
			sendVerifyCode(mXpEt_bind_phone.getText().toString());
		} else if (v.getId() == SOCommonUtil.getRes4Id(getApplicationContext(),
				"xp_tv_bind_phone_remind")) {
			// Tapping the label next to the checkbox toggles the box, making the label act as part
			// of it.
			mXpCb_bind_phone_remind.setChecked(!mXpCb_bind_phone_remind
					.isChecked());
		} else if (v.getId() == SOCommonUtil.getRes4Id(getApplicationContext(),
				"xp_tv_bind_phone_confirm")) {
			bindPhone(mXpEt_bind_phone.getText().toString(), mXpEt_bind_code
					.getText().toString());
		} else if (v.getId() == SOCommonUtil.getRes4Id(getApplicationContext(),
				"xp_tv_bind_phone_jump")) {
			// Skipping with the box ticked stores a not-remind entry for the current username.
			// userCallBack and showDialogBindPhone read it back and hold off the binding step for
			// seven days.
			if(mXpCb_bind_phone_remind.isChecked()){
				SPUtil.setNotRemindBindPhone(getApplicationContext(), ParamUtil
						.getUserModel().getUsername());
			}
		
			runDialog();
		} else if (v.getId() == SOCommonUtil.getRes4Id(getApplicationContext(),
				"xp_tv_bind_identity_confirm")) {
			bindIdentity(mXpEt_bind_identity_name.getText().toString(), mXpEt_bind_identity_card
					.getText().toString());
		} else if (v.getId() == SOCommonUtil.getRes4Id(getApplicationContext(),
				"xp_tv_bind_identity_cancel")) {
			runDialog();
			/******************* 账号注册界面(902) *******************/
		} else if (v.getId() == SOCommonUtil.getRes4Id(getApplicationContext(),
				"xp_tv_register_account_register")) {
			register4Account(mXpEt_register_account_name.getText()
					.toString(), mXpEt_register_account_pwd.getText()
					.toString());
		}else if (v.getId() == SOCommonUtil.getRes4Id(getApplicationContext(),
				"xp_tv_register_account_agree_protocol2") || v.getId() == SOCommonUtil.getRes4Id(getApplicationContext(),
						"xp_tv_register_phone_agree_protocol2")) {
			// The agreement URL comes from the config, so without a config only the server-error
			// toast is shown.
			if(ParamUtil.getConfigModel() != null){
				getAgreementContent();
			}else{
				SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(), "xp_tip_server_error"));
			}
		}else if (v.getId() == SOCommonUtil.getRes4Id(getApplicationContext(),
				"xp_user_agreement_close")) {
			// Hides the overlay and scrolls its text back to the top. The scroll is posted to the
			// view so it runs after the click is handled, and the next opening starts at the
			// beginning.
			mXpLayout_login_user_agreement.setVisibility(View.GONE);
			mXpSl_user_agreement_scrollview.post(new Runnable() {
                @Override
                public void run() {
                    mXpSl_user_agreement_scrollview.fullScroll(ScrollView.FOCUS_UP);
                }
            });
		}
		else if (v.getId() == SOCommonUtil.getRes4Id(getApplicationContext(),
				"xp_tv_bind_phone_remind") || v.getId() == SOCommonUtil.getRes4Id(getApplicationContext(),
				"xp_cb_bind_phone_remind")) {
			mXpCb_bind_phone_remind.setChecked(!mXpCb_bind_phone_remind
					.isChecked());
		}else if(v.getId() == SOCommonUtil.getRes4Id(getApplicationContext(),
				"xp_tv_login_title_name")){
			// Each title tap is counted by XiPuUtil.countDeveloperTap, and a short toast appears
			// only on the tap for which it returns true.
			if (XiPuUtil.countDeveloperTap()) {
				SOToastUtil.showShort(""+64);
			}
		}
	}

	/**
	 * Fills both login fields from the chosen saved user, then collapses the list and resets its
	 * arrow, as a second tap on the arrow would.
	 */
	public void accountListItemClick(UserModel user) {
		mXpEt_login_username.setText(user.getUsername());
		mXpEt_login_password.setText(user.getPassword());
		mXpLayout_list_root.setVisibility(View.GONE);
		mXpIb_login_userList.setImageResource(mXpRes_arrow_down);
	}

	/**
	 * Empty names are ignored. The fields are cleared only when the removed account is the one
	 * currently typed in, so other entries leave the form as it is.
	 */
	public void deleteUser(String xiPuAccount) {
		if (TextUtils.isEmpty(xiPuAccount)) {
			return;
		}
		if (xiPuAccount.equals(mXpEt_login_username.getText().toString())) {
			mXpEt_login_username.setText("");
			mXpEt_login_password.setText("");
		}
	}

	/**
	 * Collapses the list, resets the arrow and clears both fields at once.
	 */
	public void hideUserListView() {
		mXpIb_login_userList.setImageResource(mXpRes_arrow_down);
		mXpLayout_list_root.setVisibility(View.GONE);
		mXpEt_login_username.setText("");
		mXpEt_login_password.setText("");
	}

	/**
	 * The body is empty, so the back key does nothing. In this class the activity closes only
	 * through finish in loginCallBack.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the image or web notice returns, whatever its result code, a message is posted to
		// dialogHandler. Its handler calls runDialog, which moves to the next queued step.
		if(XiPuConfigInfo.REQUESTCODE_IMAGENOTIFY == requestCode || XiPuConfigInfo.REQUESTCODE_WEBNOTIFY == requestCode){
			dialogHandler.sendEmptyMessage(XiPuConfigInfo.HANDLER_USERCALLBACK_SUCCESS);
		}
	}

	@Override
	protected void onPause() {
		// Stops any countdown and restores all three send buttons before the activity leaves the
		// foreground. Fields already typed are kept.
		timeCancel();
		super.onPause();
	}
	
	@Override
	public void releaseView() {
		// Both references are set to null after release, which is why userCallBack checks mAdapter
		// before use.
		if (mAdapter != null) {
			mAdapter.releaseUserAdapter();
			mAdapter = null;
		}
		
		if(mXiPuDialog != null){
			if(mXiPuDialog.isShowing()){
				mXiPuDialog.dismiss();
			}
			mXiPuDialog = null;
		}
	}

	/**
	 * 登陆接口
	 * 
	 * @param username
	 * @param pwd
	 */
	private void login(String username, String pwd) {
		// Checks run in order: network, then username, then password. The first failure shows its
		// toast and nothing is sent.
		if (!SONetworkUtil.isNetworkAvailable(getApplicationContext())) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_network"));
			return;
		}
		if (TextUtils.isEmpty(username)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_username_empty"));
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_password_empty"));
			return;
		}
		loginNetWork(username, pwd);
	}

	/**
	 * 登陆接口请求
	 * 
	 * @param username
	 * @param pwd
	 */
	protected void loginNetWork(final String username, final String pwd) {
		// The login button stays disabled from here until onFinished, which stops repeated taps
		// from sending parallel logins.
		mXpTv_login_now_login.setEnabled(false);

		XiPuUtil.showProgress(LoginActivity.this, false,
				0);
		// The request carries ParamUtil's common parameters plus the app id and the credentials
		// exactly as typed, without trimming.
		HashMap<String, String> urlParams = ParamUtil
				.getCommonParams(getApplicationContext());
		urlParams.put("app_id", ParamUtil.getAppID());
		urlParams.put("username", username);
		urlParams.put("password", pwd);
		
		Log.e(TAG, "loginNetWork: "+username );

		SOHttpConnection
				.post(LoginActivity.this,
						new SORequestParams(XiPuConfigInfo.LOGIN_URL,
								urlParams),
						new SOCallBack.SOCommonCallBack<String>() {

							// Holds the parsed user inside this callback only. The value that
							// matters afterwards is the one given to ParamUtil.
							UserModel userModel;

							@Override
							public void onCodeError(
									SOCallBack.CodeErrorException e) {
								SOToastUtil.showShort(SOCommonUtil.S(
										getApplicationContext(),
										"xp_tip_server_error")
										+ "(" + e.getMessage() + ")");
							}

							@Override
							public void onFinished() {
								XiPuUtil.cancelProgress();
								mXpTv_login_now_login.setEnabled(true);
							}

							@Override
							public void onHttpError(Throwable e,
									boolean isException) {
								SOToastUtil.showShort(SOCommonUtil.S(
										getApplicationContext(),
										"xp_tip_server_error")
										+ "(" + e.getMessage() + ")");
							}

							@Override
							public void onSuccess(String result) {
								Log.d("XiPuSDK_TAG", XiPuConfigInfo.LOGIN_URL+"--loginNetWork---onSuccess---------"+result);
								try {
									// In this class, the array from SOJsonMapper.fromJson is read
									// as index 0 for a message, index 1 for the JSON payload, and
									// index 2 for a status string, as bindIdentity shows. An empty
									// array still calls userCallBack, which then acts on whatever
									// ParamUtil already holds.
									String[] data = SOJsonMapper
											.fromJson(result);
									SOLogUtil.i(TAG, data.toString(),
											ParamUtil.isDebug);
									if (data.length == 0) {
										userCallBack();
										return;
									}

									XPJSONObject object = new XPJSONObject(
											data[1]);
									
									userModel = JSON.parseObject(
											object.getStringDef("userentity"),
											UserModel.class);

									// The stored user takes the username and password the user
									// typed, not values from the server. It is then added to the
									// saved list that feeds the drop-down.
									if(userModel != null){
										userModel.setUsername(username);
										userModel.setPassword(pwd);
										ParamUtil.setUserModel(userModel);
										ParamUtil.saveUserEntityList(LoginActivity.this);
									}
									
									// The menu list is replaced only by a non-empty array, so an
									// empty one leaves the earlier menu in place.
									if (object.has("center")) {
										List<BallMenuModel> menuList = JSON.parseArray(
												object.getStringDef("center"),
												BallMenuModel.class);
										
										if(menuList != null && menuList.size() > 0)
										ParamUtil.setMenuModelList(menuList);
									}

									// Storing a non-null notice here is what later makes
									// userCallBack queue the announcement step.
									if (object.has("notification")) {
										
										ParamUtil
												.setAnnouncementModel(JSON
														.parseObject(
																object.getStringDef("notification"),
																AnnouncementModel.class));
									}
									// Only the first marquee entry is kept. An empty or null array
									// clears the marquee, while a missing key leaves the earlier
									// one untouched.
									if (object.has("game_announce_config")) {
										List<MarqueeModel> marqueeModelList = JSON
												.parseArray(
														object.getStringDef("game_announce_config"),
														MarqueeModel.class);
										
										if (marqueeModelList != null && marqueeModelList.size() > 0){
											ParamUtil
													.setMarqueeModel(marqueeModelList.get(0));
											Log.d("XiPuSDK_TAG", "获取到跑马灯实例");
										}else{
											ParamUtil
											.setMarqueeModel(null);
										}
									}
									// The flags are kept as strings, and the rest of this class
									// only ever compares them with "1", or "0" for identity
									// status. A missing key keeps the previous value.
									if (object.has("need_identity")) {
										ParamUtil.setNeedIdentity(object.getStringDef("need_identity"));
									}
									if (object.has("force_identity")) {
										ParamUtil.setForceIdentity(object.getStringDef("force_identity"));
									}
									if (object.has("identity_status")) {
										ParamUtil.setIdentityStatus(object.getStringDef("identity_status"));
									}
									if (object.has("needbind")) {
										ParamUtil.setNeedBind(object.getStringDef("needbind"));
									}
									if (object.has("show_identity")) {
										ParamUtil.setShowIdentity(object.getStringDef("show_identity"));
									}
									if(object.has("device_id")) {
										SPUtil.setDeviceId(LoginActivity.this, 
												object.getStringDef("device_id"));
									}
									// Runs only after every field is stored, because it reads the
									// identity, bind and notice values set just above.
									userCallBack();
								} catch (Exception e) {
									// On any parse or storage failure the current user is cleared,
									// so later steps do not see a half-updated login.
									// Server-reported errors show their own message, and anything
									// else shows the generic server-error text.
									ParamUtil.setUserModel(null);
									SOLogUtil.i(TAG, e.toString(),
											ParamUtil.isDebug);
									SOToastUtil
											.showShort(e instanceof SOServertReturnErrorException ? e
													.getMessage()
													: SOCommonUtil.S(
															getApplicationContext(),
															"xp_tip_server_error")
															+ "("
															+ e.getMessage()
															+ ")");
									e.printStackTrace();
								}
							}
						});
	}

	/**
	 * 账号注册接口
	 * 
	 * @param username
	 * @param pwd
	 */
	private void register4Account(final String username,
									final String pwd) {
		// Same checks as login plus the agreement checkbox, which must be ticked before the
		// request is sent.
		if (!SONetworkUtil.isNetworkAvailable(getApplicationContext())) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_network"));
			return;
		}
		if (TextUtils.isEmpty(username)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_register_username_empty"));
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_password_empty"));
			return;
		}
		if (!mXpCb_register_account_protocol.isChecked()) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_agree_protocol"));
			return;
		}
		mXpTv_register_account_register.setEnabled(false);
		XiPuUtil.showProgress(LoginActivity.this, false,
				0);

		HashMap<String, String> urlParams = ParamUtil
				.getCommonParams(getApplicationContext());
		urlParams.put("app_id", ParamUtil.getAppID());
		// The request sends the trimmed name, while the user saved after success keeps the name
		// exactly as typed.
		urlParams.put("username", username.trim());
		urlParams.put("password", pwd);
		Log.d("XiPuSDK_TAG", "register4Account: "+username.trim() );
		SOHttpConnection
				.post(LoginActivity.this,
						new SORequestParams(
								XiPuConfigInfo.REGISTERACCOUNT_URL, urlParams),
						new SOCallBack.SOCommonCallBack<String>() {

							UserModel userModel;

							@Override
							public void onCodeError(
									SOCallBack.CodeErrorException e) {
								SOToastUtil.showShort(SOCommonUtil.S(
										getApplicationContext(),
										"xp_tip_server_error")
										+ "(" + e.getMessage() + ")");
							}

							@Override
							public void onFinished() {
								XiPuUtil.cancelProgress();
								mXpTv_register_account_register.setEnabled(true);
							}

							@Override 
							public void onHttpError(Throwable e,
									boolean isException) {
								SOToastUtil.showShort(SOCommonUtil.S(
										getApplicationContext(),
										"xp_tip_server_error")
										+ "(" + e.getMessage() + ")");
							}

							@Override
							public void onSuccess(String result) {
								Log.d("XiPuSDK_TAG", XiPuConfigInfo.SERVER_URL+"-register4Account----onSuccess---------"+result);

								try {
									String[] data = SOJsonMapper
											.fromJson(result);
									SOLogUtil.i(TAG, data.toString(),
											ParamUtil.isDebug);
									// An empty result returns quietly here. Unlike login, no
									// callback runs and the user stays on the register page.
									if (data.length == 0)
										return;
									XPJSONObject object = new XPJSONObject(
											data[1]);
									userModel = JSON.parseObject(
											object.getStringDef("userentity"),
											UserModel.class);
									if(userModel != null){
										userModel.setUsername(username);
										userModel.setPassword(pwd);
										ParamUtil.setUserModel(userModel);
										ParamUtil.saveUserEntityList(LoginActivity.this);
									}
									if (object.has("center")) {
										List<BallMenuModel> menuList = JSON.parseArray(
												object.getStringDef("center"),
												BallMenuModel.class);
										
										if(menuList != null && menuList.size() > 0)
											ParamUtil.setMenuModelList(menuList);
									}

									if (object.has("notification")) {
										
										ParamUtil
												.setAnnouncementModel(JSON
														.parseObject(
																object.getStringDef("notification"),
																AnnouncementModel.class));
									}
									if (object.has("game_announce_config")) {
										List<MarqueeModel> marqueeModelList = JSON
												.parseArray(
														object.getStringDef("game_announce_config"),
														MarqueeModel.class);
										
										if (marqueeModelList != null && marqueeModelList.size() > 0){
											ParamUtil
													.setMarqueeModel(marqueeModelList.get(0));
											Log.d("XiPuSDK_TAG", "获取到跑马灯实例");
										}else{
											ParamUtil
											.setMarqueeModel(null);
										}
									}
									if (object.has("need_identity")) {
										ParamUtil.setNeedIdentity(object.getStringDef("need_identity"));
									}
									if (object.has("force_identity")) {
										ParamUtil.setForceIdentity(object.getStringDef("force_identity"));
									}
									if (object.has("identity_status")) {
										ParamUtil.setIdentityStatus(object.getStringDef("identity_status"));
									}
									if (object.has("needbind")) {
										ParamUtil.setNeedBind(object.getStringDef("needbind"));
									}
									if (object.has("show_identity")) {
										ParamUtil.setShowIdentity(object.getStringDef("show_identity"));
									}
									if(object.has("device_id")) {
										SPUtil.setDeviceId(LoginActivity.this, 
												object.getStringDef("device_id"));
									}
									// Capture failures are only printed, so the success dialog
									// still appears.
									try {
										XiPuUtil.screenCapture(LoginActivity.this, username, pwd);
									} catch (Exception e) {
										e.printStackTrace();
									}
									// The dialog cannot be cancelled, so userCallBack runs only
									// when its button is pressed. It is kept in mXiPuDialog so
									// releaseView can dismiss it.
									XiPuDialog.Builder builder = new XiPuDialog.Builder(LoginActivity.this);
									builder.setTitle("注册成功").setMessage("账号密码已保存至个人相册，请注意保管")
											.setCancel(SOCommonUtil.S(getApplicationContext(), "xp_confirm")).setCanceable(false);
									builder.setNegativeButton(new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											userCallBack();
											dialog.dismiss();
										}
									});
									mXiPuDialog = builder.create();
									mXiPuDialog.show();
								} catch (Exception e) {
									SOLogUtil.e(TAG, e.toString(), true);
									SOToastUtil
											.showShort(e instanceof SOServertReturnErrorException ? e
													.getMessage()
													: SOCommonUtil.S(
															getApplicationContext(),
															"xp_tip_server_error")
															+ "("
															+ e.getMessage()
															+ ")");
									e.printStackTrace();
								}
							}
						});
	}

	/**
	 * 登录成功后的回调接口
	 */
	protected void userCallBack() {

		// Refreshes the drop-down first so it lists the account just stored, even if the flow
		// stops below.
		if (mAdapter != null){
			mAdapter.notifyUserDataChange(ParamUtil
							.getUserModelList());
		}
		// Without an SDK callback nothing can be reported. A long toast is shown and the user
		// stays on this activity.
		if (XiPuSDK.getInstance().getCallback() == null) {
			SOToastUtil.showLong(getString(SOCommonUtil.getRes4Str(
					getApplicationContext(), "xp_no_callback")));
			Log.e("XiPuSDK_TAG","getCallback() null");
			return;
		}

		// Steps are added in a fixed order: identity, then phone binding, then the notice.
		// runDialog takes them from the front, so that order is what the user sees. The queue is
		// not cleared first, so entries build up if this runs twice.
		if (ParamUtil.getUserModel() != null){
			//增加需要实名认证是否动态显示
			if("1".equals(ParamUtil.getNeedIdentity())){
				dialogList.add(XiPuConfigInfo.USERCALLBACK_TYPE.USERCALLBACK_BIND_IDENTITY);
			}
			//增加绑定手机是否动态显示
			if("1".equals(ParamUtil.getNeedBind())){
				// The stored value is a millisecond timestamp, and 0 means never set. For example,
				// one stored eight days ago gives a difference of 8, so the entry is removed and
				// binding is queued. One stored three days ago gives 3, so the step is left out.
				Long notRemindBindPhone = SPUtil.getNotRemindBindPhone(getApplicationContext(), ParamUtil
						.getUserModel().getUsername());
				// 1000*60*60*24 is 86,400,000 ms per day. Integer division cuts off the fraction,
				// so 6.9 days counts as 6 and still suppresses the reminder.
				long difference = Math.abs((System.currentTimeMillis() - notRemindBindPhone)
						/ (1000 * 60 * 60 * 24));
				if(difference >= 7L || notRemindBindPhone == 0L){
					SPUtil.removeNotRemindBindPhone(getApplicationContext(), ParamUtil
							.getUserModel().getUsername());
					dialogList.add(XiPuConfigInfo.USERCALLBACK_TYPE.USERCALLBACK_BIND_PHONE);
				}
			}
			//登录公告
			if(ParamUtil.getAnnouncementModel() != null){
				dialogList.add(XiPuConfigInfo.USERCALLBACK_TYPE.USERCALLBACK_ANNOUNCEMENT);
			}
			runDialog();
		}
	}
	
	/**
	 * Builds the map handed to loginSuccess. The timestamp falls back to the current time when the
	 * user has no times value, and identity_status comes from ParamUtil, not from the user model.
	 */
	protected void loginCallBack() {
		UserModel user = ParamUtil
				.getUserModel();
		HashMap customMap = new HashMap();
		if (user != null) {
			customMap.put("sign", user.getSign());
			customMap.put("openid", user.getOpenid());
			customMap.put(
					"timestamp",
					TextUtils.isEmpty(user.getTimes()) ? System
							.currentTimeMillis() + "" : user.getTimes());
			customMap.put("is_newuser", user.is_newuser());
			customMap.put("identity_status", ParamUtil.getIdentityStatus());
			// The register report is sent only for a new user whose model allows reporting, and
			// only when ParamUtil enables that reporter.
			if (ParamUtil.isUseJrtt() && user.is_newuser() && user.is_report()) {
				DataReportUtils.getInstance().jrttRegister(LoginActivity.this);
			}
			
			// The second register report needs a new user, an ysdk-report value of "1" and a
			// config GDT-init value of "1", all at once.
			if (user.is_newuser() && TextUtils.equals("1", user.getIs_ysdk_report()) && TextUtils.equals("1", ParamUtil.getConfigModel().getIs_init_GDT())){
				DataReportUtils.getInstance().gdtRegister(LoginActivity.this);
			}
		}
		// The started flag is set before the callback, so it is already true when the game's
		// loginSuccess runs.
		ParamUtil.setIsStart(true);
		try {
			if (XiPuSDK.getInstance().getCallback() != null){
				XiPuSDK.getInstance().getCallback().loginSuccess(customMap);
				//开启跑马灯定时任务
				XiPuSDK.getInstance().startMarqueeTimedJob();
				//开启登录显示实名认证时，启动定时器倒数激活打开实名界面
				Log.d("XiPuSDK_TAG", "---"+ParamUtil.getIdentityStatus()+"---"+ParamUtil.getShowIdentity());
				// The identity timer starts only when the status is still "0" and the show flag is
				// "1". Both values come from the last login or registration response, or from a
				// successful bindIdentity.
				if("0".equals(ParamUtil.getIdentityStatus()) && "1".equals(ParamUtil.getShowIdentity())){
					XiPuSDK.getInstance().startShowIdentityTimedJob();
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		finish();
	}

	
	/**
	 * Takes the first queued step and shows it, then returns. The shown page or notice calls
	 * runDialog again when done: bind confirm or skip, identity confirm or skip, a text notice
	 * button, or onActivityResult. With queue [IDENTITY, ANNOUNCEMENT], the first call shows
	 * identity, the next shows the notice, and the third finds the queue empty and calls
	 * loginCallBack.
	 */
	private void runDialog(){
		if(dialogList.size() > 0){
			switch (dialogList.remove(0)) {
			case USERCALLBACK_BIND_IDENTITY:
				showDialogBindIdentity();
				return;
			case USERCALLBACK_BIND_PHONE:
				showDialogBindPhone();
				return;
			case USERCALLBACK_ANNOUNCEMENT:
				showAnnouncement();
				return;
			// A type not handled here falls out of the switch and goes straight to loginCallBack,
			// which skips any steps still queued.
			default:
				break;
			}
		}
		loginCallBack();
	}
	
	/**
	 * 绑定手机号界面
	 */
	private void showDialogBindPhone(){
		// The seven-day window is checked again because the user may have skipped binding since
		// userCallBack queued the step. If it has not passed, the method returns without switching
		// pages.
		Long notRemindBindPhone = SPUtil.getNotRemindBindPhone(getApplicationContext(), ParamUtil
				.getUserModel().getUsername());
		long difference = Math.abs((System.currentTimeMillis() - notRemindBindPhone)
				/ (1000 * 60 * 60 * 24));
		if(difference >= 7L || notRemindBindPhone == 0L){
			SPUtil.removeNotRemindBindPhone(getApplicationContext(), ParamUtil
					.getUserModel().getUsername());
			switchShowView(BINDPHONE_VIEW);
		}
	}
	
	/**
	 * 实名认证界面
	 */
	private void showDialogBindIdentity(){
		switchShowView(BINDIDENTITY_VIEW);
	}
	
	/**
	 * Handles only HANDLER_USERCALLBACK_SUCCESS, which onActivityResult posts, and continues the
	 * step queue. Other messages are ignored.
	 */
	private Handler dialogHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == XiPuConfigInfo.HANDLER_USERCALLBACK_SUCCESS){
				runDialog();
			}
		};
	};
	/**
	 * First-in, first-out queue of post-login steps. userCallBack appends to it, runDialog removes
	 * from the front, and the back button clears it while the identity page is showing.
	 */
	private ArrayList<XiPuConfigInfo.USERCALLBACK_TYPE> dialogList = new ArrayList<XiPuConfigInfo.USERCALLBACK_TYPE>();
	
	private void showAnnouncement(){
		try {
			// The whole login layout is hidden so only the notice is visible. It is not shown
			// again in this class, because loginCallBack finishes the activity.
			mXpLayout_login_root.setVisibility(View.GONE);
			AnnouncementModel announcementModel = ParamUtil.getAnnouncementModel();
			if(announcementModel != null){
				
				String type = announcementModel.getType();
				final String title = announcementModel.getTitle();
				String content = announcementModel.getContent();
				announcementModel.getImage();
				announcementModel.getWidth();
				announcementModel.getHeight();
				
				// A can-close value of "1" lets the text notice's button end the flow. Any other
				// value keeps the dialog open, and the button can be pressed again, for example to
				// reopen the link.
				final String can_close = announcementModel.getCan_close();
				final String url = announcementModel.getUrl();
				// "txt" is shown in place as a dialog. "img" and "html" open their own activities
				// for a result, which onActivityResult answers. Any other type shows nothing.
				if("txt".equals(type)){
					XiPuDialog.Builder builder = new XiPuDialog.Builder(this);
					builder.setTitle(title).setMessage(content).setConfirm(
							SOCommonUtil.S(getApplicationContext(), "xp_confirm")).setButtonState(
									XiPuDialog.BTN_STATE_CONFIRM).setCanceable(false);
					builder.setPositiveButton(new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A non-empty URL is opened on every button press, before the
							// can-close check, so the link opens even when the dialog stays up.
							if (!TextUtils.isEmpty(url)) {
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
							    intent.setData(Uri.parse(url));
							    startActivity(intent);
							}
							if("1".equals(can_close)){
								dialog.dismiss();
								loginCallBack();
							}
						}
					});
					builder.create().show();
				}else if("img".equals(type)){
					Intent intent = new Intent(getApplicationContext(), ImageNotifyActivity.class);
					intent.putExtra("announcement_model", announcementModel);
					// SINGLE_TOP keeps an instance already at the top of the task from being
					// opened a second time. The request code lets onActivityResult tell notice
					// returns from other results.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivityForResult(intent, XiPuConfigInfo.REQUESTCODE_IMAGENOTIFY);
				}else if("html".equals(type)){
					Intent intent = new Intent(getApplicationContext(), WebNotifyActivity.class);
					intent.putExtra("announcement_model", announcementModel);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivityForResult(intent, XiPuConfigInfo.REQUESTCODE_WEBNOTIFY);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 检查配置文件信息
	 */
	private Handler checkConfigDataHandler = new Handler() {
		// On message 4005, a loaded config ends the wait and opens the main page. Otherwise the
		// same handler is given to obtainConfig again, so asking repeats until a config arrives.
		// Other messages are ignored.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4005:
				if (ParamUtil.getConfigModel() != null) {
					XiPuUtil.cancelProgress();
					initUrlView();
				} else {
					ParamUtil.obtainConfig(LoginActivity.this,checkConfigDataHandler);
				}
				break;
			}
		};
	};

	/**
	 * 账号一键注册调用接口
	 */
	private void createRandomAccountFromInternet() {
		// Asks the server for a random name and password, which ParamUtil keeps. The button's
		// focusability is turned off until onFinished.
		if (!SONetworkUtil.isNetworkAvailable(getApplicationContext())) {
			SOToastUtil.showShort(SOCommonUtil.S(LoginActivity.this,
					"xp_tip_network"));
			return;
		}
		XiPuUtil.showProgress(LoginActivity.this, false,
				0);
		mXpTv_login_oneKey_register.setFocusable(false);
		HashMap<String, String> urlParams = ParamUtil
				.getCommonParams(LoginActivity.this);
		urlParams.put("app_id", ParamUtil.getAppID());
		SOHttpConnection.get(LoginActivity.this,
				new SORequestParams(XiPuConfigInfo.CREATE_RANDOM_ACCOUNT,
						urlParams), new SOCallBack.SOCommonCallBack<String>() {

					@Override
					public void onCodeError(SOCallBack.CodeErrorException e) {
						Log.e("XiPuSDK_TAG", "网络随机账号onCodeError: "+e.getMessage());
						
						SOToastUtil.showShort(SOCommonUtil
								.S(getApplicationContext(),
										"xp_tip_server_error")
								+ "(" + e.getMessage() + ")");
						// Both error paths clear the stored random values, so onFinished empties
						// the form instead of showing values from an earlier request.
						ParamUtil.setRandomAccount(null);
						ParamUtil.setRandomPassword(null);
					}

					@Override
					public void onFinished() {
						// Fills the register fields only when both name and password are
						// non-empty, otherwise clears them. onFinished runs after the success and
						// error handlers, so the values it reads are final.
						XiPuUtil.cancelProgress();
						if (TextUtils.isEmpty(ParamUtil.getRandomPassword())
								|| TextUtils.isEmpty(ParamUtil
										.getRandomAccount())) {
							mXpEt_register_account_name.setText("");
							mXpEt_register_account_pwd.setText("");
						} else {
							mXpEt_register_account_name.setText(ParamUtil
									.getRandomAccount());
							mXpEt_register_account_pwd
									.setText(ParamUtil
											.getRandomPassword());
						}
						mXpTv_login_oneKey_register.setFocusable(true);
					}

					@Override
					public void onHttpError(Throwable e, boolean isException) {
						Log.e("XiPuSDK_TAG", "网络随机账号onHttpError: "+e.getMessage());
						SOToastUtil.showShort(SOCommonUtil
								.S(getApplicationContext(),
										"xp_tip_server_error")
								+ "(" + e.getMessage() + ")");
						ParamUtil.setRandomAccount(null);
						ParamUtil.setRandomPassword(null);
					}

					@Override
					public void onSuccess(String result) {
						try {
							String[] data = SOJsonMapper.fromJson(result);
							JSONObject obj = new JSONObject(data[1]);
							// Values are stored only when both keys exist. If either is missing,
							// ParamUtil keeps whatever random values it had from before.
							if (obj.has("username")
									&& obj.has("password")) {
								String account = TextUtils.isEmpty(obj.get(
										"username").toString()) ? "" : obj.get(
										"username").toString();
								String pwd = TextUtils.isEmpty(obj.get(
										"password").toString()) ? "" : obj.get(
										"password").toString();
								ParamUtil
										.setRandomAccount(account);
								ParamUtil
										.setRandomPassword(pwd);
								Log.d("XiPuSDK_TAG", "网络请求随机账号成功:"+account);
							}
						} catch (Exception e) {
							// A parse failure clears both values and shows the exception message
							// in a toast.
							ParamUtil.setRandomAccount(null);
							ParamUtil.setRandomPassword(null);
							Log.e("XiPuSDK_TAG", "网络随机账号json解析失败: "+"");
							SOToastUtil.showShort("生成账号json解析失败:"+e.getMessage());
						}
					}
				});
	}

	/**
	 * 本地随机账号生成
	 * 
	 * @return
	 */
	private String[] createRandomAccountFromLocal() {
		// Builds a name and password on the device from the config's prefix, using "k" when there
		// is no config or the prefix is empty. Index 0 of the returned array is the account name,
		// as the log line shows.
		ConfigModel config = ParamUtil
				.getConfigModel();
		String randNamePrefix = null;
		if (config != null)
			randNamePrefix = config.getRandname_prefix();
		if (TextUtils.isEmpty(randNamePrefix)) {
			randNamePrefix = "k";
		}
		String[] randomAccount = SOStringUtil
				.creatRandomAccount(randNamePrefix);
		Log.d("XiPuSDK_TAG", "本地生成随机账号: "+randomAccount[0] );
		return randomAccount;
	}

	/**
	 * 手机号码注册接口
	 * 
	 * @param phone
	 * @param pwd 
	 */
	private void register4APhone(final String phone, final String verifyCode,
			final String pwd) {
		
		// Checks network, phone, code, password and the agreement box in that order. The phone's
		// format is not checked again here; sendVerifyCode checks it before a code is sent.
		if (!SONetworkUtil.isNetworkAvailable(getApplicationContext())) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_network"));
			return;
		}

		if (TextUtils.isEmpty(phone)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_phone_empty"));
			return;
		}

		if (TextUtils.isEmpty(verifyCode)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_code_empty"));
			return;
		}

		if (TextUtils.isEmpty(pwd)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_password_empty"));
			return;
		}

		if (!mXpCb_register_phone_protocol.isChecked()) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_agree_protocol"));
			return;
		}

		mXpTv_register_phone_register.setEnabled(false);
		XiPuUtil.showProgress(LoginActivity.this, false,
				0);

		HashMap<String, String> urlParams = ParamUtil
				.getCommonParams(getApplicationContext());
		urlParams.put("app_id", ParamUtil.getAppID());
		urlParams.put("verify_code", verifyCode);
		// Only the phone is trimmed. The code and password are sent exactly as typed.
		urlParams.put("phone", phone.trim());
		urlParams.put("password", pwd);
		SOHttpConnection.post(LoginActivity.this, new SORequestParams(
				XiPuConfigInfo.REGISTERPHONE_URL, urlParams),
				new SOCallBack.SOCommonCallBack<String>() {

					UserModel userModel;

					@Override
					public void onCodeError(SOCallBack.CodeErrorException e) {
						SOToastUtil.showShort(SOCommonUtil
								.S(getApplicationContext(),
										"xp_tip_server_error")
								+ "(" + e.getMessage() + ")");
					}

					@Override
					public void onFinished() {
						XiPuUtil.cancelProgress();
						mXpTv_register_phone_register.setEnabled(true);
					}

					@Override
					public void onHttpError(Throwable e, boolean isException) {
						SOToastUtil.showShort(SOCommonUtil
								.S(getApplicationContext(),
										"xp_tip_server_error")
								+ "(" + e.getMessage() + ")");
					}

					@Override
					public void onSuccess(String result) {
						try {
							String[] data = SOJsonMapper.fromJson(result);
							SOLogUtil.i(TAG, data.toString(),
									ParamUtil.isDebug);
							if (data.length == 0)
								return;

							XPJSONObject object = new XPJSONObject(
									data[1]);
							userModel = JSON.parseObject(
									object.getStringDef("userentity"),
									UserModel.class);
							if (userModel != null) {
								// The phone as typed becomes the stored username, so later logins
								// from the drop-down use the phone number.
								userModel.setUsername(phone);
								userModel.setPassword(pwd);
								ParamUtil.setUserModel(userModel);
								ParamUtil.saveUserEntityList(LoginActivity.this);
							}
							if (object.has("center")) {
								List<BallMenuModel> menuList = JSON.parseArray(
										object.getStringDef("center"),
										BallMenuModel.class);
								
								if(menuList != null && menuList.size() > 0)
									ParamUtil.setMenuModelList(menuList);
							}

							if (object.has("notification")) {
								
								ParamUtil
										.setAnnouncementModel(JSON
												.parseObject(
														object.getStringDef("notification"),
														AnnouncementModel.class));
							}
							if (object.has("game_announce_config")) {
								List<MarqueeModel> marqueeModelList = JSON
										.parseArray(
												object.getStringDef("game_announce_config"),
												MarqueeModel.class);
								
								if (marqueeModelList != null && marqueeModelList.size() > 0){
									ParamUtil
											.setMarqueeModel(marqueeModelList.get(0));
									Log.d("XiPuSDK_TAG", "获取到跑马灯实例");
								}else{
									ParamUtil
									.setMarqueeModel(null);
								}
							}
							if (object.has("need_identity")) {
								ParamUtil.setNeedIdentity(object.getStringDef("need_identity"));
							}
							if (object.has("force_identity")) {
								ParamUtil.setForceIdentity(object.getStringDef("force_identity"));
							}
							if (object.has("identity_status")) {
								ParamUtil.setIdentityStatus(object.getStringDef("identity_status"));
							}
							if (object.has("needbind")) {
								ParamUtil.setNeedBind(object.getStringDef("needbind"));
							}
							if (object.has("show_identity")) {
								ParamUtil.setShowIdentity(object.getStringDef("show_identity"));
							}
							if(object.has("device_id")) {
								SPUtil.setDeviceId(LoginActivity.this, 
										object.getStringDef("device_id"));
							}
							// Capture runs before the dialog, and a failure is only printed, as in
							// account registration.
							try {
								XiPuUtil.screenCapture(LoginActivity.this, phone, pwd);
							} catch (Exception e) {
								e.printStackTrace();
							}
							XiPuDialog.Builder builder = new XiPuDialog.Builder(LoginActivity.this);
							builder.setTitle("注册成功").setMessage("账号密码已保存至个人相册，请注意保管")
									.setCancel(SOCommonUtil.S(getApplicationContext(), "xp_confirm")).setCanceable(false);
							builder.setNegativeButton(new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									userCallBack();
									dialog.dismiss();
								}
							});
							mXiPuDialog = builder.create();
							mXiPuDialog.show();
						} catch (Exception e) {
							SOLogUtil.e(TAG, e.toString(), true);
							SOToastUtil
									.showShort(e instanceof SOServertReturnErrorException ? e
											.getMessage() : SOCommonUtil.S(
											getApplicationContext(),
											"xp_tip_server_error")
											+ "(" + e.getMessage() + ")");
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 发送验证码
	 * 
	 * @param phoneNumber 手机号
	 */
	private void sendVerifyCode(String phoneNumber) {
		// Checks network, emptiness and mobile-number format. sendTimer then builds the countdown
		// before the request, but it is started only on success.
		if (!SONetworkUtil.isNetworkAvailable(getApplicationContext())) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_network"));
			return;
		}

		if (TextUtils.isEmpty(phoneNumber)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_phone_empty"));
			return;
		}
		if (!SOCheckUtil.isMobileNO(phoneNumber)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_phone_invalid"));
			return;
		}
		sendTimer();
		XiPuUtil.showProgress(LoginActivity.this, true, 0);
		// Unlike the other requests, this one sends only app id, platform and phone, without
		// ParamUtil's common parameters.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_id", ParamUtil.getAppID());
		params.put("platform", ParamUtil.getPlatform());
		params.put("phone", phoneNumber.trim());
		SOHttpConnection.get(LoginActivity.this, new SORequestParams(
				XiPuConfigInfo.SENDVERIFYCODE_URL, params),
				new SOCallBack.SOCommonCallBack<String>() {

					@Override
					public void onCodeError(SOCallBack.CodeErrorException e) {
						SOToastUtil.showShort(SOCommonUtil
								.S(getApplicationContext(),
										"xp_tip_server_error")
								+ "(" + e.getMessage() + ")");
					}

					@Override
					public void onFinished() {
						XiPuUtil.cancelProgress();
					}

					@Override
					public void onHttpError(Throwable e, boolean isException) {
						SOToastUtil.showShort(SOCommonUtil
								.S(getApplicationContext(),
										"xp_tip_server_error")
								+ "(" + e.getMessage() + ")");
					}

					@Override
					public void onSuccess(String result) {
						try {
							String[] data = SOJsonMapper.fromJson(result);
							SOLogUtil.i(TAG, data.toString(),
									ParamUtil.isDebug);
							if (data.length == 0)
								return;

							// timeCancel may have cleared the timer while the request was pending,
							// for example through onPause or a page switch. It is rebuilt from
							// millis, which timeClear set back to 60000, before starting.
							if (timer == null)
								sendTimer();
							timer.start();
							// Only the button matching mCurrentSendCode is disabled. The
							// registration and forget pages also move focus to their code field,
							// and the bind page only disables its button.
							if (mCurrentSendCode == REGISTER_PHONE_SEND_CODE) {
								mXpTv_register_sendCode.setEnabled(false);
								mXpEt_register_phone.clearFocus();
								mXpEt_register_pwd.clearFocus();
								mXpEt_register_code.requestFocus();
							} else if (mCurrentSendCode == FORGET_PWD_SEND_CODE) {
								mXpTv_forget_send_code.setEnabled(false);
								mXpEt_forget_new_pwd.clearFocus();
								mXpEt_forget_phone.clearFocus();
								requestFocus(mXpEt_forget_code);
							}else if(mCurrentSendCode == BIND_PHONE_SEND_CODE) {
								mXpTv_bind_sendCode.setEnabled(false);
							}
							// data[0] holds the server's message, which is shown as-is on success.
							SOToastUtil.showShort(data[0]);
						} catch (Exception e) {
							SOLogUtil.i(TAG, e.toString(), ParamUtil.isDebug);
							SOToastUtil
									.showShort(e instanceof SOServertReturnErrorException ? e
											.getMessage() : (SOCommonUtil.S(
											getApplicationContext(),
											"xp_tip_server_error")
											+ "(" + e.getMessage() + ")"));
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 绑定手机号码
	 * 
	 * @param phone
	 * @param code
	 */
	private void bindPhone(final String phone, final String code) {
		// Checks network, phone and code. Binding uses the access token from ParamUtil, not the
		// common parameters, and sends the request as a GET.
		if (!SONetworkUtil.isNetworkAvailable(getApplicationContext())) {
			SOToastUtil.showShort(SOCommonUtil.S(LoginActivity.this,
					"xp_tip_network"));
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			SOToastUtil.showShort(SOCommonUtil.S(LoginActivity.this,
					"xp_tip_bind_phone_empty"));
			return;
		}
		if (TextUtils.isEmpty(code)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_bind_phone_code_empty"));
			return;
		}

		XiPuUtil.showProgress(LoginActivity.this, false,
				0);

		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("app_id", ParamUtil.getAppID());
		urlParams.put("platform", ParamUtil.getPlatform());
		urlParams.put("accesstoken", ParamUtil.getAccessToken());
		urlParams.put("phone", phone.trim());
		urlParams.put("verify_code", code);
		SOHttpConnection.get(LoginActivity.this, new SORequestParams(
				XiPuConfigInfo.BINDPHONE_URL, urlParams),
				new SOCallBack.SOCommonCallBack<String>() {

					@Override
					public void onCodeError(SOCallBack.CodeErrorException e) {
						SOToastUtil.showShort(SOCommonUtil
								.S(getApplicationContext(),
										"xp_tip_server_error")
								+ "(" + e.getMessage() + ")");
					}

					@Override
					public void onFinished() {
						XiPuUtil.cancelProgress();
					}

					@Override
					public void onHttpError(Throwable e, boolean isException) {
						SOToastUtil.showShort(SOCommonUtil
								.S(getApplicationContext(),
										"xp_tip_server_error")
								+ "(" + e.getMessage() + ")");
					}

					@Override
					public void onSuccess(String result) {
						try {
							String[] data = SOJsonMapper.fromJson(result);
							SOLogUtil.i(TAG, data.toString(),
									ParamUtil.isDebug);
							if (data.length == 0)
								return;

							// Writes the phone into the current user, saves the list and drops any
							// not-remind entry, so this user is not asked to bind again. The queue
							// then moves on.
							ParamUtil.getUserModel().setPhone(phone);
							ParamUtil.saveUserEntityList(LoginActivity.this);
							SPUtil.removeNotRemindBindPhone(getApplicationContext(), ParamUtil
								.getUserModel().getUsername());
							runDialog();
						} catch (Exception e) {
							SOLogUtil.i(TAG, e.toString(), ParamUtil.isDebug);
							SOToastUtil
									.showShort(e instanceof SOServertReturnErrorException ? e
											.getMessage()
											: SOCommonUtil.S(
													getApplicationContext(),
													"xp_tip_server_error"));
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * 实名认证请求
	 * @param name
	 * @param card
	 */
	private void bindIdentity(String name, String card) {
		// Checks network, name and card. Both are trimmed and sent with the access token so the
		// server can tie them to the logged-in user.
		if (!SONetworkUtil.isNetworkAvailable(getApplicationContext())) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(), 
					"xp_tip_network"));
			return;
		}
		if(TextUtils.isEmpty(name)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(), 
					"xp_tip_name_empty"));
			return;
		}
		if(TextUtils.isEmpty(card)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(), 
					"xp_tip_identity_card_empty"));
			return;
		}
		XiPuUtil.showProgress(LoginActivity.this, false, 
				0);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_id", ParamUtil.getAppID());
		params.put("platform", ParamUtil.getPlatform());
		params.put("accesstoken", ParamUtil.getAccessToken());
		params.put("real_name", name.trim());
		params.put("identity_no", card.trim());
		SOHttpConnection.post(LoginActivity.this, 
				new SORequestParams(XiPuConfigInfo.BINDIDENTITY, params), 
				new SOCallBack.SOCommonCallBack<String>() {
			@Override
			public void onCodeError(SOCallBack.CodeErrorException e) {
				SOToastUtil.showShort(SOCommonUtil
						.S(getApplicationContext(),
								"xp_tip_server_error")
						+ "(" + e.getMessage() + ")");
			}

			@Override
			public void onFinished() {
				XiPuUtil.cancelProgress();
			}

			@Override
			public void onHttpError(Throwable e, boolean isException) {
				SOToastUtil.showShort(SOCommonUtil
						.S(getApplicationContext(),
								"xp_tip_server_error")
						+ "(" + e.getMessage() + ")");
			}

			@Override
			public void onSuccess(String result) {
				
				try {
					String[] data = SOJsonMapper.fromJson(result);
					SOLogUtil.i(TAG, data.toString(),
							ParamUtil.isDebug);
					if (data.length == 0)
						return;

					// data[2] equal to "0" means success. The new identity status is stored and
					// the queue moves on. Any other value keeps the page open and shows data[0].
					if ("0".equals(data[2])) {
						XPJSONObject object = new XPJSONObject(
								data[1]);
						ParamUtil.setIdentityStatus(object.getStringDef("identity_status"));
						
						runDialog();
					} else {
						SOToastUtil.showShort(data[0]);
					}
				} catch (Exception e) {
					SOLogUtil.i(TAG, e.toString(), ParamUtil.isDebug);
					SOToastUtil
							.showShort(e instanceof SOServertReturnErrorException ? e
									.getMessage()
									: SOCommonUtil.S(
											getApplicationContext(),
											"xp_tip_server_error")
											+ "("
											+ e.getMessage()
											+ ")");
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Re-enables all three send buttons and restores their label whatever page is showing. millis
	 * goes back to 60000 and the timer to null, so the next send starts a full minute.
	 */
	private void timeClear() {
		if (mXpTv_register_sendCode != null || mXpTv_forget_send_code != null||mXpTv_bind_sendCode!=null) {
			mXpTv_register_sendCode.setEnabled(true);
			mXpTv_forget_send_code.setEnabled(true);
			mXpTv_bind_sendCode.setEnabled(true);
			mXpTv_register_sendCode.setText(SOCommonUtil.S(
					getApplicationContext(), "xp_send_verify_code"));
			mXpTv_forget_send_code.setText(SOCommonUtil.S(
					getApplicationContext(), "xp_send_verify_code"));
			mXpTv_bind_sendCode.setText(SOCommonUtil.S(
					getApplicationContext(), "xp_send_verify_code"));
		}
		this.millis = 60000;
		this.timer = null;
	}

	/**
	 * With no timer there is nothing to undo. Otherwise the countdown is stopped and the buttons
	 * are restored through timeClear.
	 */
	private void timeCancel() {
		if (timer == null)
			return;
		timer.cancel();
		timeClear();
	}

	/**
	 * Remaining countdown time in milliseconds. onTick keeps it current, and sendTimer builds each
	 * new timer from it, so only timeClear brings it back to a full minute.
	 */
	private long millis = 60000L;

	private void sendTimer() {
		// Ticks every second from millis. For example, millisUntilFinished of 45,300 gives 45 by
		// integer division, and only the button chosen by mCurrentSendCode shows the
		// remaining-seconds label. onFinish restores all buttons through timeClear.
		timer = new CountDownTimer(millis, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				millis = millisUntilFinished;
				String text = millisUntilFinished / 1000 + "秒后重发";
				if (mCurrentSendCode == REGISTER_PHONE_SEND_CODE) {
					mXpTv_register_sendCode.setText(text);
				} else if (mCurrentSendCode == FORGET_PWD_SEND_CODE) {
					mXpTv_forget_send_code.setText(text);
				} else if (mCurrentSendCode == BIND_PHONE_SEND_CODE) {
					mXpTv_bind_sendCode.setText(text);
				}
			}

			@Override
			public void onFinish() {
				timeClear();
			}
		};
	}

	/**
	 * 忘记密码设置新密码接口
	 * 
	 * @param phone
	 * @param code
	 * @param newPwd
	 */
	@SuppressWarnings("deprecation")
	private void forgetForSetNewPwd(final String phone, String code,
			final String newPwd) {
		// Checks network, phone, code and new password in order. The confirm button stays disabled
		// from the request until onFinished.
		if (!SONetworkUtil.isNetworkAvailable(getApplicationContext())) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_network"));
			return;
		}

		if (TextUtils.isEmpty(phone)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_phone_empty"));
			return;
		}

		if (TextUtils.isEmpty(code)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_code_empty"));
			return;
		}

		if (TextUtils.isEmpty(newPwd)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_password_empty"));
			return;
		}

		mXpTv_forget_confirm.setEnabled(false);
		XiPuUtil.showProgress(LoginActivity.this, false,
				0);

		HashMap<String, String> urlParams = ParamUtil
				.getCommonParams(getApplicationContext());
		urlParams.put("app_id", ParamUtil.getAppID());
		urlParams.put("verify_code", code);
		urlParams.put("phone", phone.trim());
		urlParams.put("newpwd", newPwd);
		SOHttpConnection.post(LoginActivity.this, new SORequestParams(
				XiPuConfigInfo.FORGET_PWD_URL, urlParams),
				new SOCallBack.SOCommonCallBack<String>() {

					@Override
					public void onCodeError(SOCallBack.CodeErrorException e) {
						SOToastUtil.showShort(SOCommonUtil
								.S(getApplicationContext(),
										"xp_tip_server_error")
								+ "(" + e.getMessage() + ")");
					}

					@Override  
					public void onFinished() {
						XiPuUtil.cancelProgress();
						mXpTv_forget_confirm.setEnabled(true);
					}

					@Override
					public void onHttpError(Throwable e, boolean isException) {
						SOToastUtil.showShort(SOCommonUtil
								.S(getApplicationContext(),
										"xp_tip_server_error")
								+ "(" + e.getMessage() + ")");
					}

					@Override
					public void onSuccess(String result) {
						try {
							// The returned array is not used. Any exception this call throws goes
							// to the catch below, which shows a server error's own message.
							SOJsonMapper.fromJson(result);

							JSONObject object = new JSONObject(result);
							SOLogUtil.i("XiPuSDK_TAG", object.toString(),
									ParamUtil.isDebug);
							// Only errcode 0 counts as success. Any other code does nothing
							// visible, and the page stays as it is.
							if (object.getInt("errcode") == 0) {
								// The flag makes the next MAIN_VIEW switch fill the username from
								// this page's phone field, which happens when the dialog button is
								// pressed.
								isForget_setLoginAccount = true;
								try {
									XiPuUtil.screenCapture(LoginActivity.this, phone, newPwd);
								} catch (Exception e) {
									e.printStackTrace();
								}
								XiPuDialog.Builder builder = new XiPuDialog.Builder(LoginActivity.this);
								builder.setTitle("修改密码成功").setMessage("账号密码已保存至个人相册，请注意保管")
										.setCancel(SOCommonUtil.S(getApplicationContext(), "xp_confirm")).setCanceable(false);
								builder.setNegativeButton(new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switchShowView(MAIN_VIEW);
										dialog.dismiss();
									}
								});
								mXiPuDialog = builder.create();
								mXiPuDialog.show();
							}
						} catch (Exception e) {
							SOLogUtil.e(TAG, e.toString(), true);
							SOToastUtil
									.showShort(e instanceof SOServertReturnErrorException ? e
											.getMessage()
											: SOCommonUtil.S(
													getApplicationContext(),
													"xp_tip_server_error")
													+ "(" + e.getMessage() + ")");
							e.printStackTrace();
						}

					}
				});
	}
	
	/**
	 * 开启原生html协议
	 */
	private void getAgreementContent() {
		// The request goes to the agreement URL from the config with the common parameters. The
		// response body is handed to showUserAgreementView as text.
		if (!SONetworkUtil.isNetworkAvailable(getApplicationContext())) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(), "xp_tip_network"));
			return;
		}
		XiPuUtil.showProgress(LoginActivity.this, false, 0);
		HashMap<String, String> urlParams = ParamUtil.getCommonParams(LoginActivity.this);
		SOHttpConnection.get(LoginActivity.this, new SORequestParams(
				ParamUtil.getConfigModel().getAgreement_content(), urlParams),
				new SOCallBack.SOCommonCallBack<String>() {

			@Override
			public void onCodeError(SOCallBack.CodeErrorException e) {
				Log.d("XiPuSDK_TAG", "getAgreementContent onCodeError:"+e.getMessage());
				SOToastUtil.showShort(SOCommonUtil
						.S(getApplicationContext(),
								"xp_tip_server_error")
						+ "(" + e.getMessage() + ")");
			}

			@Override
			public void onFinished() {
				XiPuUtil.cancelProgress();
			}

			@Override
			public void onHttpError(Throwable e, boolean isException) {
				Log.d("XiPuSDK_TAG", "getAgreementContent onHttpError:"+e.getMessage());
				SOToastUtil.showShort(SOCommonUtil
						.S(getApplicationContext(),
								"xp_tip_server_error")
						+ "(" + e.getMessage() + ")");
			}

			@Override
			public void onSuccess(String result) {
				try {
					showUserAgreementView(result);
				} catch (Exception e) {
					e.printStackTrace();
					SOToastUtil.showShort(e.getMessage());
				}
			}
		});
	}
	
	private void showUserAgreementView(String content){
		if(!TextUtils.isEmpty(content)){
			// indexOf returns -1 when there is no "<body>" tag, and Math.max turns that into 0,
			// keeping the whole string. With "<html><head>…</head><body>Hi", everything before
			// "<body>" is dropped, so head content is not shown as text.
			String body = content.substring(Math.max(0, content.indexOf("<body>")));
			// API 24 and above use the overload that takes a mode flag. Older versions use the
			// one-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				mXpTv_user_agreement_content.setText(Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY));
			}else{
				mXpTv_user_agreement_content.setText(Html.fromHtml(body));
			}
			mXpLayout_login_user_agreement.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Request the view to be focused.
	 */
	private void requestFocus(EditText v) {
		// The field is made focusable in both touch and non-touch modes before the request, so the
		// focus request can take effect.
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
	}
}
