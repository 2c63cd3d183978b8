/*
 * Runs the account login dialog: it fills the fields with the most recent saved account, posts the
 * username and password to the login endpoint, and stores the returned user, menu, notice and
 * identity flags through ParamUtil. A successful login, or a confirm from the register dialog,
 * goes to userCallBack, which queues the follow-up steps (identity binding, phone binding,
 * announcement) in dialogList. runDialog then shows them one at a time, each confirm calling
 * runDialog again. When the queue is empty, loginCallBack hands the result to the registered SDK
 * callback. The config must be loaded before the saved-account list and the service link are set
 * up, so a missing config is fetched first and the view is filled only when it arrives.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.http.SOCallBack;
import com.startobj.util.http.SOHttpConnection;
import com.startobj.util.http.SOJsonMapper;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.http.SOServertReturnErrorException;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.network.SONetworkUtil;
import com.startobj.util.toast.SOToastUtil;
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.callback.XiPuDialogListener;
import com.valtavo.msdk.callback.XiPuUserAdapterListener;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.adapter.LoginDialogUserAdapter;
import com.valtavo.msdk.model.AnnouncementModel;
import com.valtavo.msdk.model.BallMenuModel;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.model.MarqueeModel;
import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.ui.ImageNotifyActivity;
import com.valtavo.msdk.ui.WebNotifyActivity;
import com.valtavo.msdk.util.DataReportUtils;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.XPJSONObject;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 登录对话框
 */
public class XiPuLoginDialog extends Dialog implements XiPuUserAdapterListener {

    private final static String TAG = "XiPuSDK_TAG";
    // ui相关
    private Context mContext;

    private TextView titleTv; // 标题

    private ImageButton userListImgBtn; // 下拉用户储存列表buttonImage
    private ImageButton showPwdImgBtn; // 显示密码imgButton

    private EditText userNameEt; // 输入用户名或手机号
    private EditText userPwdEt; // 输入密码
    private TextView loginTv; // 登录
    private TextView phoneRegisterTv; // 手机注册
    private TextView forgetPwdTv; // 忘记密码
    private TextView oneKeyRegisterTv; // 一键注册

    private ListView userLv; // 用户储存列表
    private RelativeLayout userServiceRLayout; //客服
    private RelativeLayout userListRootRLayout; // 用户储存列表 根布局
    private LoginDialogUserAdapter mAdapter; // 用户储存列表 加载的adapter

    // res int
    private int mXpRes_arrow_up;
    private int mXpRes_arrow_down;
    private int mXpRes_eye_close;
    private int mXpRes_eye_open;

    // flag
    private boolean isShowPwd_Login = false; // 登录界面 密码显示

    /**
     * Set to this in the constructor and never cleared in this class, so the reopen paths in the
     * child-dialog listeners always show this same dialog again rather than a new one.
     */
    private XiPuLoginDialog xiPuLoginDialog;
    /**
     * The child dialogs are created on first use and then reused; later opens only call resetView
     * or setRegisterType, so their listeners stay bound to the first instance created.
     */
    private XiPuRegisterDialog xiPuRegisterDialog;  //注册
    private XiPuForgetPwdDialog xiPuForgetPwdDialog; //忘记密码
    private XiPuBindPhoneDialog xiPuBindPhoneDialog;  //绑定手机
    private XiPuIdentityDialog xiPuIdentityDialog; //绑定身份证

    /**
     * FIFO queue of post-login steps. userCallBack clears and refills it, and runDialog removes
     * the head each time it runs, so every step is shown at most once per login.
     */
    private ArrayList<XiPuConfigInfo.USERCALLBACK_TYPE> dialogList = new ArrayList<XiPuConfigInfo.USERCALLBACK_TYPE>();

    /**
     * The style id is resolved by name at runtime through SOCommonUtil rather than through a
     * generated R constant; the same lookup by name is used for every layout, view, drawable and
     * string below.
     */
    public XiPuLoginDialog(@NonNull Context context) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        mContext = context;
        xiPuLoginDialog = this;
    }

    /**
     * initViews must run before initRes and initListener because the listeners touch the views.
     * checkConfigData comes last because initUrlView, which it may call at once, needs the adapter
     * and the input fields.
     */
    @SuppressWarnings("all")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog_login"));

        initViews();
        initRes();
        initListener();

        checkConfigData();

        // Not cancelable, so the back key cannot close the dialog. It is dismissed only in code,
        // when moving to another dialog or when login finishes.
        setCancelable(false);
        Log.d(TAG, "onCreate:LoginDialog");
    }

    private void initViews() {
        // The adapter starts with an empty list. It gets real accounts only in obtainLastUserInfo,
        // after the config is available.
        mAdapter = new LoginDialogUserAdapter(mContext, new ArrayList(), this);

        userListImgBtn = (ImageButton) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_ib_login_userlist"));
        showPwdImgBtn = (ImageButton) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_ib_login_showpwd"));

        userNameEt = (EditText) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_et_login_username"));
        userPwdEt = (EditText) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_et_login_password"));
        loginTv = (TextView) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_login_now_login"));
        phoneRegisterTv = (TextView) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_login_phone_register"));
        forgetPwdTv = (TextView) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_login_forget_password"));
        oneKeyRegisterTv = (TextView) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_login_onekey_register"));

        titleTv = (TextView) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_login_title_name"));
        titleTv.setText(SOCommonUtil.getRes4Str(mContext, "xp_login"));

        userServiceRLayout = (RelativeLayout) findViewById(SOCommonUtil.getRes4Id(mContext, "user_service_root"));
        userListRootRLayout = (RelativeLayout) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_lv_login_list_root"));
        userLv = (ListView) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_lv_login_userlist"));
    }

    private void initListener() {

        // Each title tap calls XiPuUtil.countDeveloperTap. A short toast is shown only on the tap
        // where that call returns true.
        titleTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (XiPuUtil.countDeveloperTap()) {
                    SOToastUtil.showShort("\u0036\u0034");
                }
            }
        });

        loginTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        // This dismisses before showing the register dialog, so the two dialogs are never on
        // screen together. The register dialog's onCancel shows this one again.
        phoneRegisterTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                showPhoneRegisterDialog();
            }
        });

        // No dismiss here: showOneKeyRegisterDialog may refuse and return early, and then the
        // login dialog has to stay visible.
        oneKeyRegisterTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showOneKeyRegisterDialog();
            }
        });

        forgetPwdTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                showForgetPwdDialog();
            }
        });

        // isShowPwd_Login holds the current state. If it is true the password is hidden again,
        // otherwise it is revealed, and the flag is flipped afterwards so it matches the new input
        // type.
        showPwdImgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int resId;
                int type;
                if (isShowPwd_Login) {
                    resId = mXpRes_eye_close;
                    type = 129;  // 文本密码，密文显示
                } else {
                    resId = mXpRes_eye_open;
                    type = 144; // 可见密码，明文显示
                }
                showPwdImgBtn.setImageResource(resId);
                // Changing the input type moves the caret to the start, which is why the selection
                // is reset to the end of the text right after.
                userPwdEt.setInputType(type);
                isShowPwd_Login = !isShowPwd_Login;
                // 设置光标在最后
                userPwdEt.setSelection(userPwdEt.getText().length());
            }
        });

        userListImgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both values are derived from the list's visibility before it changes. A hidden
                // list gets the up arrow and becomes visible, and a shown list gets the down arrow
                // and is hidden.
                int resId = View.GONE == userListRootRLayout.getVisibility() ? mXpRes_arrow_up : mXpRes_arrow_down;
                int vis = View.GONE == userListRootRLayout.getVisibility() ? View.VISIBLE : View.GONE;

                userListImgBtn.setImageResource(resId);
                userListRootRLayout.setVisibility(vis);
            }
        });

    }

    /**
     * If no config is cached yet, a progress indicator is shown and the config is requested with
     * checkConfigDataHandler as the reply target. initUrlView then runs from the handler instead
     * of here.
     */
    private void checkConfigData() {
        if (ParamUtil.getConfigModel() != null) {
            // 初始化地址 客服、用户协议等
            initUrlView();
        } else {
            XiPuUtil.showProgress(mContext, false, 0);
            ParamUtil.obtainConfig(XiPuUtil.mActivity, checkConfigDataHandler); //配置信息
        }
    }

    private void initUrlView() {
        // The config is captured as final so that the click listener opens the service link that
        // was present when the view was set up.
        final ConfigModel config = ParamUtil.getConfigModel();
        if (config != null) {
            // The customer-service entry is shown only when the config carries a non-empty service
            // URL. Tapping it sends a VIEW intent through XiPuUtil.mActivity.
            if (!TextUtils.isEmpty(config.getService_url())) {
                userServiceRLayout.setVisibility(View.VISIBLE);
                userServiceRLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(config.getService_url());
                        intent.setData(content_url);
                        XiPuUtil.mActivity.startActivity(intent);
                    }
                });
            } else {
                userServiceRLayout.setVisibility(View.GONE);
            }
        }

        // The adapter is attached only once the config is known, so the account list stays empty
        // until this point.
        userLv.setAdapter(mAdapter);
        // 初始化显示上一个账号
        obtainLastUserInfo();
    }

    /**
     * 显示上一次用户登录信息到输入框(取用户列表中最后一个)
     */
    public void obtainLastUserInfo() {
        // The last element of the saved list counts as the most recent account. With three saved
        // accounts, index 2 is put into the fields and the caret goes to the end of each.
        List<UserModel> userModelList = ParamUtil.getUserModelList();
        if (userModelList != null && userModelList.size() > 0) {
            UserModel userModel = userModelList.get(userModelList.size() - 1);
            userNameEt.setText(userModel.getUsername());
            userPwdEt.setText(userModel.getPassword());
            userNameEt.setSelection(userNameEt.getText().toString().length()); // 设置光标
            userPwdEt.setSelection(userPwdEt.getText().toString().length()); // 设置光标
        }
        // The adapter is refreshed even when the list is null or empty, so deleted accounts also
        // disappear from the drop-down.
        mAdapter.notifyUserDataChange(userModelList);
    }

    /**
     * These drawable ids are looked up by name once. The arrow pair is used by the account-list
     * toggle, and the eye pair by the password visibility toggle.
     */
    private void initRes() {
        // int res
        mXpRes_arrow_up = SOCommonUtil.getRes4Mip(mContext, "xp_login_user_arrow_up");
        mXpRes_arrow_down = SOCommonUtil.getRes4Mip(mContext, "xp_login_user_arrow_down");
        mXpRes_eye_close = SOCommonUtil.getRes4Mip(mContext, "xp_login_user_eye_close");
        mXpRes_eye_open = SOCommonUtil.getRes4Mip(mContext, "xp_login_user_eye_open");
    }

    /**
     * Checks run in this order: network, empty username, empty password. Only the first failing
     * check shows its toast, and no request is sent.
     */
    private void doLogin() {
        if (!SONetworkUtil.isNetworkAvailable(mContext)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_network"));
            return;
        }
        String username = userNameEt.getText().toString();
        String password = userPwdEt.getText().toString();
        if (TextUtils.isEmpty(username)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_username_empty"));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_password_empty"));
            return;
        }
        loginNetWork(username, password);
    }

    private void loginNetWork(final String username, final String password) {
        // The login button stays disabled while the request runs so that repeated taps cannot send
        // parallel logins. onFinished enables it again and closes the progress indicator.
        loginTv.setEnabled(false);

        XiPuUtil.showProgress(mContext, false, 0);

        // The shared common parameters are extended with app_id and the typed credentials, then
        // posted to XiPuConfigInfo.LOGIN_URL.
        HashMap<String, String> params = ParamUtil.getCommonParams(mContext);
        params.put("app_id", ParamUtil.getAppID());
        params.put("username", username);
        params.put("password", password);
        Log.d(TAG, "loginNetWork: " + username);

        SORequestParams mSORequestParams = new SORequestParams(XiPuConfigInfo.LOGIN_URL, params);
        SOHttpConnection.post(XiPuUtil.mActivity, mSORequestParams, new SOCallBack.SOCommonCallBack<String>() {
            private UserModel userModel;

            @Override
            public void onCodeError(SOCallBack.CodeErrorException exception) {
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + exception.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                XiPuUtil.cancelProgress();
                loginTv.setEnabled(true);
            }

            @Override
            public void onHttpError(Throwable e, boolean isOnCallback) {
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + e.getMessage() + ")");
            }


            @Override
            public void onSuccess(String result) {
                Log.d(TAG, XiPuConfigInfo.LOGIN_URL + "--loginNetWork---onSuccess---------" + result);
                try {
                    // The mapper turns the response into a string array. Element 1 holds the JSON
                    // payload, and a server-side error comes back as an
                    // SOServertReturnErrorException caught below.
                    String[] data = SOJsonMapper.fromJson(result);
                    SOLogUtil.i(TAG, data.toString(), ParamUtil.isDebug);
                    if (data.length != 0) {
                        XPJSONObject json = new XPJSONObject(data[1]);
                        // The user entity from the server is given the username and password
                        // exactly as typed. Saving the entity list then makes this account the one
                        // obtainLastUserInfo shows next time.
                        userModel = JSON.parseObject(json.getStringDef("userentity"), UserModel.class);
                        if (userModel != null) {
                            userModel.setUsername(username);
                            userModel.setPassword(password);
                            ParamUtil.setUserModel(userModel);
                            ParamUtil.saveUserEntityList(XiPuUtil.mActivity);
                        }
                        // Each optional section is applied only when its key is present. A missing
                        // key keeps whatever ParamUtil already held from an earlier login.
                        if (json.has("center")) {
                            List<BallMenuModel> menuModelList = JSON.parseArray(json.getStringDef("center"), BallMenuModel.class);
                            if (menuModelList != null && menuModelList.size() > 0) {
                                ParamUtil.setMenuModelList(menuModelList);
                            }
                        }

                        if (json.has("notification")) {
                            ParamUtil.setAnnouncementModel(JSON.parseObject(json.getStringDef("notification"), AnnouncementModel.class));
                        }

                        // Only the first marquee entry is kept. If the key is present but the list
                        // is null or empty, the stored marquee is cleared.
                        if (json.has("game_announce_config")) {
                            List<MarqueeModel> marqueeModelList = JSON.parseArray(json.getStringDef("game_announce_config"), MarqueeModel.class);
                            if (marqueeModelList != null && marqueeModelList.size() > 0) {
                                ParamUtil.setMarqueeModel(marqueeModelList.get(0));
                                Log.d(TAG, "获取到跑马灯实例");
                            } else {
                                ParamUtil.setMarqueeModel(null);
                            }
                        }


                        // These flags are stored as raw strings. Later code treats "1" (and "0"
                        // for identity_status) as meaningful, and any other value counts as off.
                        if (json.has("need_identity")) {
                            ParamUtil.setNeedIdentity(json.getStringDef("need_identity"));
                        }

                        if (json.has("force_identity")) {
                            ParamUtil.setForceIdentity(json.getStringDef("force_identity"));
                        }

                        if (json.has("identity_status")) {
                            ParamUtil.setIdentityStatus(json.getStringDef("identity_status"));
                        }

                        if (json.has("needbind")) {
                            ParamUtil.setNeedBind(json.getStringDef("needbind"));
                        }

                        if (json.has("show_identity")) {
                            ParamUtil.setShowIdentity(json.getStringDef("show_identity"));
                        }

                        if (json.has("device_id")) {
                            SPUtil.setDeviceId(mContext, json.getStringDef("device_id"));
                        }
                    }
                    // Runs whenever parsing did not throw, including when the array was empty.
                    // userCallBack itself does nothing further if no user model is stored.
                    userCallBack();
                } catch (Exception e) {
                    // 1、清除数据
                    ParamUtil.setUserModel(null);
                    // 2、提示
                    SOLogUtil.i(TAG, e.toString(), ParamUtil.isDebug);
                    // Any exception clears the stored user so that no half-parsed login counts as
                    // logged in. The server's own message is shown as is, and other errors get the
                    // generic server-error text with the exception message added.
                    SOToastUtil.showShort((e instanceof SOServertReturnErrorException ? e.getMessage() : SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + e.getMessage() + ")"));
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Handles the reply to obtainConfig and ignores any message whose what is not 4005. If the
     * config is still null it requests it again, so the progress indicator stays up until a config
     * has been loaded.
     */
    private Handler checkConfigDataHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 4005) {
                if (ParamUtil.getConfigModel() != null) {
                    XiPuUtil.cancelProgress();
                    // 初始化地址 客服、用户协议等
                    initUrlView();
                } else {
                    ParamUtil.obtainConfig(XiPuUtil.mActivity, checkConfigDataHandler);
                }
            }
        }

        ;
    };

    /**
     * 显示注册弹窗
     */
    private void showPhoneRegisterDialog() {
        Log.d(TAG, "showPhoneRegisterDialog");
        // On first use the register dialog is built in phone mode. After that it is reset and
        // switched back to phone mode, because the one-key path shares the same instance.
        if (xiPuRegisterDialog == null) {
            xiPuRegisterDialog = new XiPuRegisterDialog(mContext, "Register_phone", new XiPuDialogListener() {
                @Override
                public void onConfirm() {
                    // A confirmed registration goes straight into the same post-login sequence as
                    // a normal login.
                    userCallBack();
                }

                @Override
                public void onCancel() {
                    // On cancel the fields are refilled from the saved list, which may have
                    // changed while the register dialog was open, and then this dialog is shown
                    // again.
                    if (xiPuLoginDialog != null) {
                        xiPuLoginDialog.obtainLastUserInfo();
                    } else {
                        xiPuLoginDialog = new XiPuLoginDialog(mContext);
                    }
                    xiPuLoginDialog.show();
                }
            });
        } else {
            xiPuRegisterDialog.resetView();
            xiPuRegisterDialog.setRegisterType("Register_phone", true);
        }

        xiPuRegisterDialog.show();
    }

    /**
     * 显示注册弹窗
     */
    private void showOneKeyRegisterDialog() {
        Log.d(TAG, "showOneKeyRegisterDialog");
        // One-key registration is refused with a hint while any saved account is in the list. It
        // is offered only when the adapter count is 0.
        if (mAdapter.getCount() > 0) {
            SOToastUtil.showShort(mContext.getString(SOCommonUtil.getRes4Str(mContext, "xp_one_key_hint")));
            return;
        }
        dismiss();
        if (xiPuRegisterDialog == null) {
            xiPuRegisterDialog = new XiPuRegisterDialog(mContext, "Register_account", new XiPuDialogListener() {
                @Override
                public void onConfirm() {
                    userCallBack();
                }

                @Override
                public void onCancel() {
                    if (xiPuLoginDialog != null) {
                        xiPuLoginDialog.obtainLastUserInfo();
                    } else {
                        xiPuLoginDialog = new XiPuLoginDialog(mContext);
                    }
                    xiPuLoginDialog.show();
                }
            });
        } else {
            // Unlike the phone path, the reused dialog is not reset here; only its mode is
            // switched to account registration.
            xiPuRegisterDialog.setRegisterType("Register_account", true);
        }
        xiPuRegisterDialog.show();
    }

    /**
     * 显示忘记密码弹窗
     */
    private void showForgetPwdDialog() {
        Log.d(TAG, "showForgetPwdDialog");
        if (xiPuForgetPwdDialog == null) {
            xiPuForgetPwdDialog = new XiPuForgetPwdDialog(mContext, new XiPuDialogListener() {
                @Override
                public void onConfirm() {
                    if (xiPuLoginDialog == null) {
                        xiPuLoginDialog = new XiPuLoginDialog(mContext);
                    }
                    // After a password reset, the phone number entered in the forget-password
                    // dialog becomes the username and the password field is cleared, so the user
                    // must type the new password.
                    userNameEt.setText(xiPuForgetPwdDialog.getForgetPhoneEdt().getText().toString());
                    userPwdEt.setText("");
                    xiPuLoginDialog.show();
                }

                @Override
                public void onCancel() {
                    if (xiPuLoginDialog != null) {
                        xiPuLoginDialog.obtainLastUserInfo();
                    } else {
                        xiPuLoginDialog = new XiPuLoginDialog(mContext);
                    }
                    xiPuLoginDialog.show();
                }
            });
        } else {
            // The reused dialog is reset so that input from an earlier attempt does not show up
            // again.
            xiPuForgetPwdDialog.resetView();
        }
        xiPuForgetPwdDialog.show();
    }

    /**
     * 登录回调
     */
    private void loginCallBack() {
        // Builds the result map for the SDK callback. If no user model is stored, the map stays
        // empty but is still passed on.
        UserModel userModel = ParamUtil.getUserModel();
        HashMap map = new HashMap<>();
        if (userModel != null) {
            // 渠道和我们sdk用户数据传输
            map.put("sign", userModel.getSign());
            map.put("openid", userModel.getOpenid());
            // Falls back to the current time in milliseconds when the server sent no timestamp, so
            // the map always has a timestamp entry when a user exists.
            if (TextUtils.isEmpty(userModel.getTimes())) {
                map.put("timestamp", "" + System.currentTimeMillis());
            } else {
                map.put("timestamp", userModel.getTimes());
            }
            map.put("is_newuser", userModel.is_newuser());
            map.put("identity_status", ParamUtil.getIdentityStatus());

            // 是否jrtt上报
            if (ParamUtil.isUseJrtt() && userModel.is_newuser() && userModel.is_report()) {
                DataReportUtils.getInstance().jrttRegister(mContext);
            }
            // 是否广点通上报
            if (userModel.is_newuser() && "1".equals(userModel.getIs_ysdk_report()) && "1".equals(ParamUtil.getConfigModel().getIs_init_GDT())) {
                DataReportUtils.getInstance().gdtRegister(mContext);
            }
        }
        // Marked as started before the callback, so the flag is set even if the callback throws.
        ParamUtil.setIsStart(true);

        // 回调给cp
        try {
            // Both timed jobs start only when a callback is registered. The identity reminder job
            // also requires identity_status "0" and show_identity "1".
            if (XiPuSDK.getInstance().getCallback() != null) {
                XiPuSDK.getInstance().getCallback().loginSuccess(map);
                // 调用获取跑马灯定时器
                XiPuSDK.getInstance().startMarqueeTimedJob();

                Log.d(TAG, "---" + ParamUtil.getIdentityStatus() + "---" + ParamUtil.getShowIdentity());
                if ("0".equals(ParamUtil.getIdentityStatus()) && "1".equals(ParamUtil.getShowIdentity())) {
                    XiPuSDK.getInstance().startShowIdentityTimedJob();
                }
            }
        } catch (NullPointerException e) {
            // Only a NullPointerException from the callback section is caught. The dismiss below
            // still runs in that case.
            e.printStackTrace();
        }

        // 结束本对话框
        dismiss();
    }

    /**
     * The account list is refreshed first so that the new or registered account shows up if the
     * user returns to this dialog.
     */
    private void userCallBack() {
        if (mAdapter != null) {
            mAdapter.notifyUserDataChange(ParamUtil.getUserModelList());
        }

        // Without a registered SDK callback the flow stops here with a long toast, and no
        // follow-up dialog or login result is produced.
        if (XiPuSDK.getInstance().getCallback() == null) {
            SOToastUtil.showLong(XiPuUtil.mActivity.getString(SOCommonUtil.getRes4Str(mContext, "xp_no_callback")));
            Log.e(TAG, "getCallback() null");
        } else {
            if (ParamUtil.getUserModel() != null) {
                // The queue is rebuilt from scratch on every call, so steps left over from an
                // earlier attempt are dropped.
                if (dialogList != null && dialogList.size() > 0) {
                    dialogList.clear();
                }

                // The queue order is identity binding, then phone binding, then the announcement,
                // and runDialog shows them in that order.
                if ("1".equals(ParamUtil.getNeedIdentity())) {
                    dialogList.add(XiPuConfigInfo.USERCALLBACK_TYPE.USERCALLBACK_BIND_IDENTITY);
                }

                if ("1".equals(ParamUtil.getNeedBind())) {
                    Long time = SPUtil.getNotRemindBindPhone(mContext, ParamUtil.getUserModel().getUsername());
                    // The day count is the whole number of days since the user chose not to be
                    // reminded about this username. For example, a value from 8 days ago gives 8,
                    // which meets the 7-day limit, so the saved choice is removed and phone
                    // binding is queued.
                    long intervalDay = Math.abs((System.currentTimeMillis() - time) / (1000 * 60 * 60 * 24));
                    // A stored time of 0 also queues phone binding at once, whatever the day
                    // count.
                    if (intervalDay >= 7 || time == 0) {
                        SPUtil.removeNotRemindBindPhone(mContext, ParamUtil.getUserModel().getUsername());
                        dialogList.add(XiPuConfigInfo.USERCALLBACK_TYPE.USERCALLBACK_BIND_PHONE);
                    }
                }

                if (ParamUtil.getAnnouncementModel() != null) {
                    dialogList.add(XiPuConfigInfo.USERCALLBACK_TYPE.USERCALLBACK_ANNOUNCEMENT);
                }

                // Starts the sequence. With an empty queue this goes straight to loginCallBack.
                runDialog();
            }
        }
    }

    public void runDialog() {
        if (dialogList.size() > 0) {
            // The head is removed before its dialog is shown, so calling runDialog again from that
            // dialog's confirm moves on to the next step.
            final XiPuConfigInfo.USERCALLBACK_TYPE type = dialogList.remove(0);
            switch (type) {
                case USERCALLBACK_BIND_IDENTITY:
                    if (xiPuIdentityDialog == null) {
                        xiPuIdentityDialog = new XiPuIdentityDialog(mContext, new XiPuDialogListener() {
                            @Override
                            public void onConfirm() {
                                // Confirming moves to the next queued step. Cancelling shows the
                                // login dialog again, and any remaining steps stay in the queue
                                // until the next userCallBack rebuilds it.
                                runDialog();
                            }

                            @Override
                            public void onCancel() {
                                if (xiPuLoginDialog != null) {
                                    obtainLastUserInfo();
                                } else {
                                    xiPuLoginDialog = new XiPuLoginDialog(mContext);
                                }
                                xiPuLoginDialog.show();
                            }
                        });
                    } else {
                        xiPuIdentityDialog.resetView();
                    }
                    xiPuIdentityDialog.show();
                    break;
                case USERCALLBACK_BIND_PHONE:
                    if (xiPuBindPhoneDialog == null) {
                        xiPuBindPhoneDialog = new XiPuBindPhoneDialog(mContext, new XiPuDialogListener() {
                            @Override
                            public void onConfirm() {
                                runDialog();
                            }

                            @Override
                            public void onCancel() {
                                if (xiPuLoginDialog != null) {
                                    xiPuLoginDialog.obtainLastUserInfo();
                                } else {
                                    xiPuLoginDialog = new XiPuLoginDialog(mContext);
                                }
                                xiPuLoginDialog.show();
                            }
                        });
                    } else {
                        xiPuBindPhoneDialog.resetView();
                    }
                    xiPuBindPhoneDialog.show();
                    break;
                case USERCALLBACK_ANNOUNCEMENT:
                    showAnnouncement();
                    break;
                default:
                    // Reached only for a type this switch does not list, and then the login
                    // finishes at once.
                    loginCallBack();
                    break;
            }
        } else {
            // When the queue is empty, every follow-up step is done and the login result is
            // delivered.
            loginCallBack();
        }
    }

    /**
     * 显示公告页
     */
    private void showAnnouncement() {
        try {
            // The account drop-down is hidden before the announcement appears.
            userListRootRLayout.setVisibility(View.GONE);

            // 展示公告页面
            AnnouncementModel announcementModel = ParamUtil.getAnnouncementModel();
            if (announcementModel != null) {
                String type = announcementModel.getType();
                String title = announcementModel.getTitle();
                String content = announcementModel.getContent();
                announcementModel.getImage();
                announcementModel.getWidth();
                announcementModel.getHeight();
                final String can_close = announcementModel.getCan_close();
                final String url = announcementModel.getUrl();
                // A "txt" announcement is a non-cancelable dialog with one confirm button. The
                // image and HTML types open their own activities for a result, and those branches
                // call neither runDialog nor loginCallBack here.
                if ("txt".equals(type)) {
                    XiPuDialog.Builder builder = new XiPuDialog.Builder(mContext);
                    builder.setTitle(title).setMessage(content).setConfirm(SOCommonUtil.S(mContext, "xp_confirm")).setButtonState(1).setCanceable(false);
                    builder.setPositiveButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!TextUtils.isEmpty(url)) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(url);
                                intent.setData(content_url);
                                XiPuUtil.mActivity.startActivity(intent);
                            }
                            // The confirm button opens the announcement URL if one is set. The
                            // dialog closes and login finishes only when can_close is "1";
                            // otherwise the dialog stays open after each tap.
                            if ("1".equals(can_close)) {
                                dialog.dismiss();
                                loginCallBack();
                            }
                        }
                    });

                    builder.create().show();
                } else if ("img".equals(type)) {
                    Intent intent = new Intent(mContext, ImageNotifyActivity.class);
                    intent.putExtra("announcement_model", announcementModel);
                    // SINGLE_TOP keeps a second tap from stacking another copy of the notice
                    // activity on top of one already showing.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    XiPuUtil.mActivity.startActivityForResult(intent, XiPuConfigInfo.REQUESTCODE_IMAGENOTIFY);
                } else if ("html".equals(type)) {
                    Intent intent = new Intent(mContext, WebNotifyActivity.class);
                    intent.putExtra("announcement_model", announcementModel);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    XiPuUtil.mActivity.startActivityForResult(intent, XiPuConfigInfo.REQUESTCODE_WEBNOTIFY);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called by the adapter when a saved account row is tapped. It copies that account's
     * credentials into the fields and collapses the list with the down arrow.
     */
    @Override
    public void accountListItemClick(UserModel userModel) {
        // 点击后填入账号密码并隐藏列表
        userNameEt.setText(userModel.getUsername());
        userPwdEt.setText(userModel.getPassword());
        userListRootRLayout.setVisibility(View.GONE);
        userListImgBtn.setImageResource(mXpRes_arrow_down);
    }

    @Override
    public void deleteUser(String username) {
        if (TextUtils.isEmpty(username)) {
            return;
        }
        // The fields are cleared only when the deleted account is the one currently typed in.
        // Deleting any other account leaves the input as it is.
        if (username.equals(userNameEt.getText().toString())) {
            userNameEt.setText("");
            userPwdEt.setText("");
        }
    }

    /**
     * Called by the adapter to collapse the list. Unlike accountListItemClick, it also empties
     * both input fields.
     */
    @Override
    public void hideUserListView() {
        userListImgBtn.setImageResource(mXpRes_arrow_down);
        userListRootRLayout.setVisibility(View.GONE);
        userNameEt.setText("");
        userPwdEt.setText("");

    }

}
