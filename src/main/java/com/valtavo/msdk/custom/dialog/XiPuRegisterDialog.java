/*
 * Shows a non-cancelable registration dialog with two modes, phone number plus SMS code or
 * username plus password, and switches between them by hiding one form layout and showing the
 * other. onCreate binds the views, wires the click handlers and then picks the mode, so
 * registerType must be set before the dialog is created. Each submit checks the input locally and
 * posts to a server URL through SOHttpConnection. On success it copies the returned user, menu,
 * notice and identity flags into ParamUtil, then replaces itself with a result dialog. A
 * one-minute countdown, shared through millis and timer, limits how often a code can be requested
 * and is reset when the dialog stops.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.startobj.util.toast.SOToastUtil;
import com.valtavo.msdk.callback.XiPuDialogListener;
import com.valtavo.msdk.callback.XiPuRandomAccountCallback;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.model.AnnouncementModel;
import com.valtavo.msdk.model.BallMenuModel;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.model.MarqueeModel;
import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.util.NetworkUtil;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.XPJSONObject;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Extends Dialog directly; both constructors look up the xp_NavigateDialog style by name through
 * SOCommonUtil.
 */
public class XiPuRegisterDialog extends Dialog {

    private static final String TAG = "XiPuSDK_TAG";

    private Context mContext;

    /**
     * Countdown length still to run, in milliseconds. It starts at 60000, each onTick overwrites
     * it with the time left, and timeClear puts it back to 60000, so sendTimer always builds the
     * next timer from whatever this holds.
     */
    private long millis = 60 * 1000;
    /**
     * Null while no countdown exists. sendTimer assigns it, timeClear sets it back to null, and
     * timeCancel checks for null to skip work when nothing was started.
     */
    private CountDownTimer timer;
    private TextView titleTv;
    /**
     * Expected to be "Register_phone" or "Register_account" by chooseRegisterView and resetView.
     * Any other value leaves both forms as the layout declares them, and null makes their equals
     * calls throw.
     */
    private String registerType;

    private ImageButton backImgBtn;
    private RelativeLayout userServiceRLayout;
    private RelativeLayout phoneRegisterRootRLayout;
    private RelativeLayout oneKeyRegisterRootRLayout;
    private RelativeLayout userAgreementRLayout;

    private EditText registerPhoneEdt;
    private EditText registerPhoneCodeEdt;
    private EditText registerPhonePwdEdt;
    private EditText registerAccountEdt;
    private EditText registerAccountPwdEdt;

    private TextView sendPhoneCodeTv;
    private TextView agreeProtocolPhoneTv;
    private TextView confirmPhoneRegisterTv;
    private TextView showUserAgreementTv;
    private TextView agreeProtocolAccountTv;
    private TextView confirmAccountRegisterTv;

    private CheckBox agreeProtocolAccountCb;
    private CheckBox agreeProtocolPhoneCb;
    private ImageView closeUserAgreementImg;
    private ScrollView userAgreementScrollView;

    /**
     * Gets onCancel when the user backs out and onConfirm after the success dialog is
     * acknowledged. It may be null, in which case both calls are skipped.
     */
    private XiPuDialogListener xiPuDialogListener;
    /**
     * Holds the success dialog; it is assigned only in the two registration onSuccess handlers.
     */
    private XiPuDialog mXiPuDialog;


    /**
     * Leaves registerType and the listener null, so setRegisterType must be called before show();
     * otherwise chooseRegisterView in onCreate throws on the null type.
     */
    public XiPuRegisterDialog(@NonNull Context context) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        this.mContext = context;
    }

    /**
     * The type is only stored here; it is applied in onCreate, once the views exist.
     */
    public XiPuRegisterDialog(@NonNull Context context, String registerType, XiPuDialogListener xiPuDialogListener) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        this.mContext = context;
        this.xiPuDialogListener = xiPuDialogListener;
        this.registerType = registerType;
    }

    /**
     * Order matters: views must be bound before listeners are attached, and chooseRegisterView
     * touches the form layouts and the title, so it runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog_register"));
        initViews();
        initListener();
        chooseRegisterView(registerType);
    }

    /**
     * Cancelling here stops the countdown and re-enables the send-code button, so a dialog that is
     * shown again starts with a full 60-second window.
     */
    @Override
    protected void onStop() {
        super.onStop();
        timeCancel();
    }

    /**
     * Looks up each view id by its string name through SOCommonUtil, so every name here must match
     * an id in xp_layout_dialog_register.
     */
    private void initViews() {
        backImgBtn = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_ib_login_back_newgame_back"));
        backImgBtn.setVisibility(View.VISIBLE);
        userServiceRLayout = findViewById(SOCommonUtil.getRes4Id(mContext, "user_service_root"));
        phoneRegisterRootRLayout = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_layout_login_register_phone"));
        oneKeyRegisterRootRLayout = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_layout_login_register_account"));
        userAgreementRLayout = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_layout_login_user_agreement"));
        titleTv = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_login_title_name"));
        // This title is only a default; chooseRegisterView replaces it once the mode is known.
        titleTv.setText(SOCommonUtil.getRes4Str(mContext, "xp_register_phone"));

        registerPhoneEdt = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_et_register_phone"));
        registerPhoneCodeEdt = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_et_register_code"));
        registerPhonePwdEdt = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_ed_register_phonepwd"));
        sendPhoneCodeTv = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_register_sendcode"));
        agreeProtocolPhoneTv = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_register_phone_agree_protocol2"));
        confirmPhoneRegisterTv = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_register_phone_register"));
        showUserAgreementTv = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_user_agreement_content"));
        agreeProtocolPhoneCb = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_cb_register_phone_agree_protocol"));

        registerAccountEdt = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_et_register_account"));
        registerAccountPwdEdt = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_et_register_password"));
        agreeProtocolAccountCb = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_cb_register_account_agree_protocol"));
        agreeProtocolAccountTv = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_register_account_agree_protocol2"));
        confirmAccountRegisterTv = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_register_account_register"));
        closeUserAgreementImg = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_user_agreement_close"));
        userAgreementScrollView = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_user_agreement_scrollview"));

        // The customer-service row is changed only when a config has been loaded; with no config
        // it keeps the visibility set in the layout.
        ConfigModel configModel = ParamUtil.getConfigModel();
        if (configModel != null) {
            if (!TextUtils.isEmpty(configModel.getService_url())) {
                userServiceRLayout.setVisibility(View.VISIBLE);
                userServiceRLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the service URL with a generic VIEW intent, started from
                        // XiPuUtil.mActivity rather than from this dialog's context.
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(configModel.getService_url());
                        intent.setData(content_url);
                        XiPuUtil.mActivity.startActivity(intent);
                    }
                });
            } else {
                userServiceRLayout.setVisibility(View.GONE);
            }
        }

        // With cancelable off, the system back key and touches outside do not close the dialog;
        // the back image button is the only way out, and it reports onCancel.
        setCancelable(false);

    }

    private void initListener() {
        backImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener runs with this dialog already
                // closing.
                dismiss();
                if (xiPuDialogListener != null) {
                    xiPuDialogListener.onCancel();
                }
            }
        });

        // Both agreement links, this one and the one on the phone form, fetch the agreement text
        // again on every tap; nothing is cached.
        agreeProtocolAccountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAgreementContent();
            }
        });
        closeUserAgreementImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the overlay, then scrolls back to the top. The scroll is queued with post
                // so it runs after the current click is handled, and the next opening starts at
                // the first line.
                userAgreementRLayout.setVisibility(View.GONE);
                userAgreementScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        userAgreementScrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
            }
        });
        agreeProtocolPhoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAgreementContent();
            }
        });
        sendPhoneCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the raw text; trimming happens only when the phone is added to the
                // request parameters.
                sendVerifyCode(registerPhoneEdt.getText().toString());
            }
        });
        confirmPhoneRegisterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegisterPhone(registerPhoneEdt.getText().toString(),
                        registerPhoneCodeEdt.getText().toString(),
                        registerPhonePwdEdt.getText().toString());
            }
        });
        confirmAccountRegisterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegisterAccount(registerAccountEdt.getText().toString(),
                        registerAccountPwdEdt.getText().toString());
            }
        });
    }

    /**
     * Stores the mode and, when isRefresh is true, applies it at once. Pass false before the
     * dialog has been created, because chooseRegisterView needs the views bound in onCreate.
     */
    public void setRegisterType(String registerType, boolean isRefresh) {
        this.registerType = registerType;
        if (isRefresh) {
            chooseRegisterView(registerType);
        }
    }

    /**
     * Switches forms by visibility only. Both forms stay in the layout, so the fields of the
     * hidden form keep their contents across a switch.
     */
    private void chooseRegisterView(String registerType) {
        if (registerType.equals("Register_phone")) {
            oneKeyRegisterRootRLayout.setVisibility(View.GONE);
            phoneRegisterRootRLayout.setVisibility(View.VISIBLE);
            titleTv.setText(SOCommonUtil.S(mContext, "xp_register_phone"));
        } else if (registerType.equals("Register_account")) {
            phoneRegisterRootRLayout.setVisibility(View.GONE);
            oneKeyRegisterRootRLayout.setVisibility(View.VISIBLE);
            titleTv.setText(SOCommonUtil.S(mContext, "xp_register_account"));
            // Every switch into account mode requests a new random account and fills both fields
            // with it. On failure both fields are emptied and the user must type their own.
            NetworkUtil.getInstance().createRandomAccount(XiPuUtil.mActivity, new XiPuRandomAccountCallback() {
                @Override
                public void onSuccess(String username, String password) {
                    registerAccountEdt.setText(username);
                    registerAccountPwdEdt.setText(password);
                }

                @Override
                public void onFailed(String errMsg) {
                    registerAccountEdt.setText("");
                    registerAccountPwdEdt.setText("");
                }
            });
        }
    }

    /**
     * Resets only phone mode: the three phone fields are emptied and focus moves to the phone
     * field. In account mode nothing changes.
     */
    public void resetView() {
        if (registerType.equals("Register_phone")) {
            registerPhoneEdt.setText("");
            registerPhonePwdEdt.setText("");
            registerPhoneCodeEdt.setText("");
            registerPhoneEdt.requestFocus();
        }
    }

    /**
     * Builds the countdown but does not start it; sendVerifyCode's onSuccess starts it. It runs
     * for millis milliseconds and ticks every second. Each tick shows whole seconds by truncating
     * division, so 45678 ms reads as 45. onFinish restores the button through timeClear.
     */
    private void sendTimer() {
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                millis = millisUntilFinished;
                sendPhoneCodeTv.setText((millisUntilFinished / 1000) + "秒后重发");
            }

            @Override
            public void onFinish() {
                timeClear();
            }
        };
    }

    /**
     * 获取验证码
     *
     * @param phone 手机号
     */
    private void sendVerifyCode(final String phone) {
        // The checks run in order: network, empty, then format. The first failure shows a toast
        // and returns, so no timer is built and no request is sent.
        if (!SONetworkUtil.isNetworkAvailable(mContext)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_network"));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_phone_empty"));
            return;
        }
        if (!SOCheckUtil.isMobileNO(phone)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_phone_invalid"));
            return;
        }

        // The timer is created before the request but started only when the server answers with a
        // non-empty result. After any failure the button stays enabled, and a later tap builds a
        // new timer.
        sendTimer();
        XiPuUtil.showProgress(mContext, true, 0);

        // Only the app id, the platform and the trimmed phone are sent, without the common
        // parameters that the registration calls start from.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_id", ParamUtil.getAppID());
        params.put("platform", ParamUtil.getPlatform());
        params.put("phone", phone.trim());

        SORequestParams entityParams = new SORequestParams(XiPuConfigInfo.SENDVERIFYCODE_URL, params);
        // Sent as GET; both registration calls use POST.
        SOHttpConnection.get(XiPuUtil.mActivity, entityParams, new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                XiPuUtil.cancelProgress();
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
            }

            @Override
            public void onSuccess(String response) {

                try {
                    // SOJsonMapper.fromJson turns the response into an array of strings; result[0]
                    // is the text shown to the user in the toast below.
                    String[] result = SOJsonMapper.fromJson(response);
                    SOLogUtil.i(TAG, result.toString(), ParamUtil.isDebug);
                    // An empty array leaves the button enabled and shows nothing.
                    if (result.length != 0) {
                        // Rebuilds the timer if it was cleared while the request was running, for
                        // example when onStop called timeCancel.
                        if (timer == null) sendTimer();
                        timer.start();
                        // The button stays disabled until timeClear runs on finish or stop, which
                        // blocks repeat requests during the countdown.
                        sendPhoneCodeTv.setEnabled(false);
                        registerPhoneEdt.clearFocus();
                        registerPhonePwdEdt.clearFocus();
                        // Moves focus to the code field, where the user types next.
                        registerPhoneCodeEdt.requestFocus();
                        SOToastUtil.showShort(result[0]);
                    }
                } catch (Exception e) {
                    SOLogUtil.i(TAG, e.toString(), ParamUtil.isDebug);
                    // A SOServertReturnErrorException shows its own message without a prefix; any
                    // other exception gets the server-error text with the message in parentheses.
                    SOToastUtil.showShort(e instanceof SOServertReturnErrorException ? e.getMessage() : (SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + e.getMessage() + ")"));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 手机号注册
     *
     * @param phone    手机号
     * @param verify   验证码
     * @param password 密码
     */
    private void doRegisterPhone(final String phone, String verify, final String password) {
        // Checks only that phone, code and password are non-empty, plus the agreement box; the
        // phone format is checked when the code is requested. The first failing check shows a
        // toast and returns.
        if (!SONetworkUtil.isNetworkAvailable(mContext)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_network"));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_phone_empty"));
            return;
        }
        if (TextUtils.isEmpty(verify)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_code_empty"));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_password_empty"));
            return;
        }
        if (!agreeProtocolPhoneCb.isChecked()) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_agree_protocol"));
            return;
        }
        // Stays disabled until onFinished, which blocks a second submission while the request
        // runs.
        confirmPhoneRegisterTv.setEnabled(false);
        XiPuUtil.showProgress(mContext, false, 0);

        // Starts from the shared common parameters. put replaces any entry with the same name, so
        // the values set here win. Only the phone is trimmed; the code and password are sent as
        // typed.
        HashMap<String, String> params = ParamUtil.getCommonParams(mContext);
        params.put("app_id", ParamUtil.getAppID());
        params.put("verify_code", verify);
        params.put("phone", phone.trim());
        params.put("password", password);

        SORequestParams entityParams = new SORequestParams(XiPuConfigInfo.REGISTERPHONE_URL, params);
        SOHttpConnection.post(XiPuUtil.mActivity, entityParams, new SOCallBack.SOCommonCallBack<String>() {
            private UserModel userModel;

            @Override
            public void onSuccess(String result) {
                try {
                    XPJSONObject jsonObj;
                    // The payload is read from res[1]. A one-element array fails with an index
                    // exception, which the catch turns into a server-error toast.
                    String[] res = SOJsonMapper.fromJson(result);
                    SOLogUtil.i(TAG, res.toString(), ParamUtil.isDebug);
                    if (res.length != 0) {
                        jsonObj = new XPJSONObject(res[1]);
                        // The user record comes from the userentity key. The typed phone and
                        // password are written into it before ParamUtil stores it and saves the
                        // account list, so the phone becomes the saved username.
                        userModel = JSON.parseObject(jsonObj.getStringDef("userentity"), UserModel.class);
                        if (userModel != null) {
                            userModel.setUsername(phone);
                            userModel.setPassword(password);
                            ParamUtil.setUserModel(userModel);
                            ParamUtil.saveUserEntityList(XiPuUtil.mActivity);
                        }

                        // Each optional key below updates ParamUtil only when present; an absent
                        // key leaves whatever value was set earlier.
                        if (jsonObj.has("center")) {
                            String center = jsonObj.getStringDef("center");
                            List<BallMenuModel> list = JSON.parseArray(center, BallMenuModel.class);
                            // An empty menu list is ignored, so the previous menu is kept.
                            if (list != null && list.size() > 0) {
                                ParamUtil.setMenuModelList(list);
                            }
                        }

                        if (jsonObj.has("notification")) {
                            String notification = jsonObj.getStringDef("notification");
                            ParamUtil.setAnnouncementModel(JSON.parseObject(notification, AnnouncementModel.class));
                        }

                        if (jsonObj.has("game_announce_config")) {
                            String game_announce_config = jsonObj.getStringDef("game_announce_config");
                            List<MarqueeModel> gameModelList = JSON.parseArray(game_announce_config, MarqueeModel.class);
                            // Unlike the menu, an empty or null marquee list clears the marquee.
                            // When several entries arrive, only the first is kept.
                            if (gameModelList != null && gameModelList.size() > 0) {
                                ParamUtil.setMarqueeModel(gameModelList.get(0));
                                Log.d(TAG, "获取到跑马灯实例");
                            } else {
                                ParamUtil.setMarqueeModel(null);
                            }
                        }

                        if (jsonObj.has("need_identity")) {
                            ParamUtil.setNeedIdentity(jsonObj.getStringDef("need_identity"));
                        }
                        if (jsonObj.has("force_identity")) {
                            ParamUtil.setForceIdentity(jsonObj.getStringDef("force_identity"));
                        }
                        if (jsonObj.has("identity_status")) {
                            ParamUtil.setIdentityStatus(jsonObj.getStringDef("identity_status"));
                        }

                        if (jsonObj.has("needbind")) {
                            ParamUtil.setNeedBind(jsonObj.getStringDef("needbind"));
                        }
                        if (jsonObj.has("show_identity")) {
                            ParamUtil.setShowIdentity(jsonObj.getStringDef("show_identity"));
                        }
                        if (jsonObj.has("device_id")) {
                            SPUtil.setDeviceId(XiPuUtil.mActivity, jsonObj.getStringDef("device_id"));
                        }
                        // Closes this dialog before the capture call and before showing the result
                        // dialog.
                        dismiss();
                        // The capture call has its own try, so a failure there is only printed and
                        // registration still ends with the result dialog.
                        try {
                            XiPuUtil.screenCapture(XiPuUtil.mActivity, phone, password);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The result dialog cannot be cancelled and has a single button; pressing
                        // that button is the only path by which onConfirm reaches the listener.
                        XiPuDialog.Builder builder = new XiPuDialog.Builder(mContext);
                        builder.setTitle("注册成功")
                                .setMessage("账号密码已保存至个人相册，请注意保管")
                                .setCancel(SOCommonUtil.S(mContext, "xp_confirm"))
                                .setCanceable(false);
                        builder.setNegativeButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (xiPuDialogListener != null) {
                                    xiPuDialogListener.onConfirm();
                                }
                            }
                        });
                        mXiPuDialog = builder.create();
                        mXiPuDialog.show();
                    }
                } catch (Exception e) {
                    // Logged whatever the debug flag is, unlike the info log above.
                    SOLogUtil.e(TAG, e.toString(), true);
                    SOToastUtil.showShort(e instanceof SOServertReturnErrorException ? e.getMessage() : (SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + e.getMessage() + ")"));
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                XiPuUtil.cancelProgress();
                // Re-enables the submit button after every outcome; the error callbacks only show
                // a toast, so a failed attempt can be retried.
                confirmPhoneRegisterTv.setEnabled(true);
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
            }
        });
    }

    /**
     * 普通注册
     *
     * @param username 用户名
     * @param password 密码
     */
    private void doRegisterAccount(final String username, final String password) {
        // Uses the same guard order as phone registration without the code: network, username,
        // password, then the agreement box.
        if (!SONetworkUtil.isNetworkAvailable(mContext)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_network"));
            return;
        }
        if (TextUtils.isEmpty(username)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_register_username_empty"));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_password_empty"));
            return;
        }
        if (!agreeProtocolAccountCb.isChecked()) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_agree_protocol"));
            return;
        }
        confirmAccountRegisterTv.setEnabled(false);
        XiPuUtil.showProgress(mContext, false, 0);

        // The username is trimmed for the request, but the untrimmed value is stored in the
        // UserModel below; the password is sent and stored as typed.
        HashMap<String, String> params = ParamUtil.getCommonParams(mContext);
        params.put("app_id", ParamUtil.getAppID());
        params.put("username", username.trim());
        params.put("password", password);

        Log.d(TAG, "register4Account: " + username.trim());
        SORequestParams entityParams = new SORequestParams(XiPuConfigInfo.REGISTERACCOUNT_URL, params);
        SOHttpConnection.post(XiPuUtil.mActivity, entityParams, new SOCallBack.SOCommonCallBack<String>() {
            private UserModel userModel;

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                XiPuUtil.cancelProgress();
                confirmAccountRegisterTv.setEnabled(true);
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
            }

            @Override
            public void onSuccess(String response) {
                Log.d(TAG, XiPuConfigInfo.SERVER_URL + "-register4Account----onSuccess---------" + response);
                try {
                    XPJSONObject jsonObj;
                    String[] result = SOJsonMapper.fromJson(response);
                    SOLogUtil.i(TAG, result.toString(), ParamUtil.isDebug);
                    if (result.length != 0) {
                        // The rest follows phone registration: the payload comes from result[1],
                        // the user record gets the typed credentials, and each optional key is
                        // applied only when present.
                        jsonObj = new XPJSONObject(result[1]);
                        userModel = JSON.parseObject(jsonObj.getStringDef("userentity"), UserModel.class);
                        if (userModel != null) {
                            userModel.setUsername(username);
                            userModel.setPassword(password);
                            ParamUtil.setUserModel(userModel);
                            ParamUtil.saveUserEntityList(XiPuUtil.mActivity);
                        }

                        if (jsonObj.has("center")) {
                            String center = jsonObj.getStringDef("center");
                            List<BallMenuModel> list = JSON.parseArray(center, BallMenuModel.class);
                            if (list != null && list.size() > 0) {
                                ParamUtil.setMenuModelList(list);
                            }
                        }

                        if (jsonObj.has("notification")) {
                            String notification = jsonObj.getStringDef("notification");
                            ParamUtil.setAnnouncementModel(JSON.parseObject(notification, AnnouncementModel.class));
                        }

                        if (jsonObj.has("game_announce_config")) {
                            String game_announce_config = jsonObj.getStringDef("game_announce_config");
                            List<MarqueeModel> gameModelList = JSON.parseArray(game_announce_config, MarqueeModel.class);
                            if (gameModelList != null && gameModelList.size() > 0) {
                                ParamUtil.setMarqueeModel(gameModelList.get(0));
                                Log.d(TAG, "获取到跑马灯实例");
                            } else {
                                ParamUtil.setMarqueeModel(null);
                            }
                        }

                        if (jsonObj.has("need_identity")) {
                            ParamUtil.setNeedIdentity(jsonObj.getStringDef("need_identity"));
                        }
                        if (jsonObj.has("force_identity")) {
                            ParamUtil.setForceIdentity(jsonObj.getStringDef("force_identity"));
                        }
                        if (jsonObj.has("identity_status")) {
                            ParamUtil.setIdentityStatus(jsonObj.getStringDef("identity_status"));
                        }
                        if (jsonObj.has("needbind")) {
                            ParamUtil.setNeedBind(jsonObj.getStringDef("needbind"));
                        }
                        if (jsonObj.has("show_identity")) {
                            ParamUtil.setShowIdentity(jsonObj.getStringDef("show_identity"));
                        }
                        if (jsonObj.has("device_id")) {
                            // The device id is stored with mContext here, where phone registration
                            // passes XiPuUtil.mActivity.
                            SPUtil.setDeviceId(mContext, jsonObj.getStringDef("device_id"));
                        }
                        // Here the capture runs before dismiss(), the reverse of the phone path; a
                        // capture failure is only printed.
                        try {
                            XiPuUtil.screenCapture(XiPuUtil.mActivity, username, password);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismiss();
                        XiPuDialog.Builder builder = new XiPuDialog.Builder(mContext);
                        builder.setTitle("注册成功")
                                .setMessage("账号密码已保存至个人相册，请注意保管")
                                .setCancel(SOCommonUtil.S(mContext, "xp_confirm"))
                                .setCanceable(false);
                        builder.setNegativeButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (xiPuDialogListener != null) {
                                    xiPuDialogListener.onConfirm();
                                }
                            }
                        });
                        mXiPuDialog = builder.create();
                        mXiPuDialog.show();
                    }
                } catch (Exception e) {
                    SOLogUtil.e(TAG, e.toString(), true);
                    SOToastUtil.showShort(e instanceof SOServertReturnErrorException ? e.getMessage() : (SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + e.getMessage() + ")"));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取用户协议信息
     */
    private void getAgreementContent() {
        // Needs network and a loaded ConfigModel, whose agreement_content field supplies the URL.
        // If either is missing, a toast is shown and no request is sent.
        if (!SONetworkUtil.isNetworkAvailable(mContext)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_network"));
            return;
        }
        if (ParamUtil.getConfigModel() == null) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error"));
            return;
        }
        XiPuUtil.showProgress(mContext, false, 0);
        HashMap<String, String> params = ParamUtil.getCommonParams(mContext);
        SORequestParams entityParams = new SORequestParams(ParamUtil.getConfigModel().getAgreement_content(), params);
        // The raw response body goes straight to showUserAgreementView; any exception thrown there
        // is shown as its message.
        SOHttpConnection.get(XiPuUtil.mActivity, entityParams, new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                Log.d(TAG, "getAgreementContent onCodeError:" + ex.getMessage());
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                XiPuUtil.cancelProgress();
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                Log.d(TAG, "getAgreementContent onHttpError:" + ex.getMessage());
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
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

    // 展示协议内容
    private void showUserAgreementView(String agreement) {
        // An empty body leaves the overlay hidden. Otherwise everything before the first <body>
        // tag is cut off. With no such tag, indexOf gives -1, Math.max turns it into 0, and the
        // whole string is kept. For "<html><head>x</head><body>y" the text becomes "<body>y".
        if (!TextUtils.isEmpty(agreement)) {
            agreement = agreement.substring(Math.max(0, agreement.indexOf("<body>")));
            // The overload of Html.fromHtml that takes a flag exists from API 24; older devices
            // use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                showUserAgreementTv.setText(Html.fromHtml(agreement, Html.FROM_HTML_MODE_LEGACY));
            } else {
                showUserAgreementTv.setText(Html.fromHtml(agreement));
            }
            userAgreementRLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns at once when no timer exists, so the button text is left alone if no countdown was
     * started. Otherwise it stops the ticks and restores the button through timeClear.
     */
    private void timeCancel() {
        if (timer == null) {
            return;
        }
        timer.cancel();
        timeClear();
    }

    /**
     * The null check covers a button that has not been bound yet. Resetting millis and clearing
     * timer makes the next sendTimer build a full 60-second countdown.
     */
    private void timeClear() {
        if (sendPhoneCodeTv != null) {
            sendPhoneCodeTv.setEnabled(true);
            sendPhoneCodeTv.setText(SOCommonUtil.S(mContext, "xp_send_verify_code"));
        }
        millis = 60 * 1000;
        timer = null;
    }
}
