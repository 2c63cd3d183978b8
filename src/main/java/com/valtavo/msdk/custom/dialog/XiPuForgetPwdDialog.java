/*
 * Drives a password-reset form: the user enters a phone number, requests an SMS code, then submits
 * the code together with a new password. onCreate inflates the layout, binds the widgets in
 * initViews, and only then wires the buttons in initListener, because the listeners use the bound
 * views. sendVerifyCode builds a fresh countdown through sendTimer but starts it only after the
 * server answers. The countdown keeps the send button disabled, and timeClear and timeCancel
 * restore it. forgetForSetNewPwd posts the reset; on errcode 0 it saves a screenshot, closes this
 * dialog and opens a confirmation that reports onConfirm to the listener.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @Title: 忘记密码，手机号收短信，设置新密码
 */

public class XiPuForgetPwdDialog extends Dialog {

    /**
     * 日志标签
     */
    private static final String TAG = "XiPuSDK_TAG";
    private ImageButton backImgBtn;
    private TextView titleTv;

    private EditText forgetPhoneEdt;
    private EditText forgetPhoneCodeEdt;
    private EditText forgetPwdEdt;
    private TextView sendCodeTv;
    private TextView confirmForgetPhoneTv;
    private RelativeLayout userServiceRLayout;

    /**
     * 用于重发验证码时仅允许一分钟一次
     */
    private long millis = 60000;
    /**
     * Built fresh by sendTimer before each code request and started only after a successful reply;
     * timeClear sets it back to null, so null means no countdown is pending.
     */
    private CountDownTimer timer;

    private Context mContext;
    /**
     * Confirmation dialog created after a successful reset; it is built with setCanceable(false),
     * so only its button, which reports onConfirm, closes it.
     */
    private XiPuDialog mXiPuDialog;
    /**
     * May be null; both the back button and the confirmation button check it before calling
     * onCancel or onConfirm.
     */
    private XiPuDialogListener xiPuDialogListener;

    /**
     * Without a listener, leaving through back or finishing the reset notifies no one.
     */
    public XiPuForgetPwdDialog(@NonNull Context context) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        this.mContext = context;
    }

    public XiPuForgetPwdDialog(@NonNull Context context, XiPuDialogListener xiPuDialogListener) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        this.mContext = context;
        this.xiPuDialogListener = xiPuDialogListener;
    }

    /**
     * 忘记密码->设置后台新密码
     */
    private void forgetForSetNewPwd(String phoneNum, String mobileCode, String newPwd) {
        // Checks run in order and stop at the first failure with a toast: network, then empty
        // phone, code and password; the phone format is not checked in this method.
        if (!SONetworkUtil.isNetworkAvailable(mContext)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_network"));
            return;
        }

        if (TextUtils.isEmpty(phoneNum)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_phone_empty"));
            return;
        }

        if (TextUtils.isEmpty(mobileCode)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_code_empty"));
            return;
        }

        if (TextUtils.isEmpty(newPwd)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_password_empty"));
            return;
        }

        // Disabling confirm blocks duplicate submits while the request runs; restoring it and
        // cancelling the progress shown next is left to onFinished rather than to each branch.
        confirmForgetPhoneTv.setEnabled(false);
        XiPuUtil.showProgress(mContext, false, 0);

        // 请求参数
        HashMap<String, String> httpParams = ParamUtil.getCommonParams(mContext);

        // These puts override any same-named entries from the common parameters; only the phone is
        // trimmed, while the code and the password are sent as typed.
        httpParams.put("app_id", ParamUtil.getAppID());
        httpParams.put("verify_code", mobileCode);
        httpParams.put("phone", phoneNum.trim());
        httpParams.put("newpwd", newPwd);

        SORequestParams myParams = new SORequestParams(XiPuConfigInfo.FORGET_PWD_URL, httpParams);

        SOHttpConnection.post(XiPuUtil.mActivity, myParams, new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The parsed value is unused; any exception it throws skips the errcode check
                    // and lands in the catch below.
                    SOJsonMapper.fromJson(response);

                    JSONObject jsonObject = new JSONObject(response);
                    SOLogUtil.i(TAG, jsonObject.toString(), ParamUtil.isDebug);

                    // Only errcode 0 leads on; any other code leaves the dialog open with no
                    // message from this branch.
                    if (jsonObject.getInt("errcode") == 0) {
                        // 截图存储
                        try {
                            // A failed screenshot is swallowed so that the success flow still
                            // dismisses this dialog and shows the confirmation.
                            XiPuUtil.screenCapture(XiPuUtil.mActivity, phoneNum, newPwd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // This dialog is closed before the confirmation opens; dismissing it runs
                        // onStop, which calls timeCancel and resets the code button.
                        dismiss();
                        XiPuDialog.Builder builder = new XiPuDialog.Builder(mContext);
                        builder.setTitle("修改密码成功")
                                .setMessage("账号密码已保存至个人相册，请注意保管")
                                .setCancel(SOCommonUtil.S(mContext, "xp_confirm"))
                                .setCanceable(false);
                        // The negative button is the only way out of the non-cancellable
                        // confirmation, and it passes the success on to the listener.
                        builder.setNegativeButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (xiPuDialogListener != null) {
                                    xiPuDialogListener.onConfirm();
                                }
                                dialog.dismiss();
                            }
                        });
                        mXiPuDialog = builder.create();

                        mXiPuDialog.show();

                    }
                } catch (Exception e) {
                    SOLogUtil.e(TAG, e.toString(), true);
                    // A SOServertReturnErrorException is shown with its own message; other
                    // failures, such as a missing errcode key, show the server-error text with the
                    // exception message in brackets.
                    SOToastUtil.showShort(e instanceof SOServertReturnErrorException ? e.getMessage() : (SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + e.getMessage() + ")"));
                    e.printStackTrace();
                }
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                // Code errors and transport errors both show the server-error text followed by the
                // cause in brackets.
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
            }

            @Override
            public void onHttpError(Throwable throwable, boolean isOnCallback) {
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + throwable.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                XiPuUtil.cancelProgress();
                confirmForgetPhoneTv.setEnabled(true);
            }

        });
    }

    /**
     * Must run after initViews, since every listener here dereferences a bound view.
     */
    private void initListener() {

        backImgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes first, then reports onCancel; because onCreate calls
                // setCancelable(false), this button is the way to leave without finishing the
                // reset.
                dismiss();
                if (xiPuDialogListener != null)
                    xiPuDialogListener.onCancel();
            }
        });

        sendCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is read at click time, so edits made after a failed request are picked
                // up on the next tap.
                String phone = forgetPhoneEdt.getText().toString();
                sendVerifyCode(phone);
            }
        });

        confirmForgetPhoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = forgetPhoneEdt.getText().toString();
                String mobileCode = forgetPhoneCodeEdt.getText().toString();
                String newPwd = forgetPwdEdt.getText().toString();
                forgetForSetNewPwd(phoneNum, mobileCode, newPwd);
            }
        });

    }

    /**
     * Views are looked up by resource name through SOCommonUtil; the title text is set and the
     * back button made visible here.
     */
    private void initViews() {

        titleTv = (TextView) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_login_title_name"));
        titleTv.setText(SOCommonUtil.getRes4Str(mContext, "xp_forget_password"));
        backImgBtn = (ImageButton) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_ib_login_back_newgame_back"));
        backImgBtn.setVisibility(View.VISIBLE);

        forgetPhoneEdt = (EditText) this.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_et_forget_phone"));
        forgetPhoneCodeEdt = (EditText) this.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_et_forget_code"));
        forgetPwdEdt = (EditText) this.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_ed_forget_phone_pwd"));
        sendCodeTv = (TextView) this.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_forget_sendcode"));
        confirmForgetPhoneTv = (TextView) this.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_forget_phone_confirm"));
        userServiceRLayout = (RelativeLayout) this.findViewById(SOCommonUtil.getRes4Id(mContext, "user_service_root"));

        // With no config model, the service row keeps whatever visibility the layout gives it;
        // with a config, it shows only when the service URL is non-empty.
        final ConfigModel config = ParamUtil.getConfigModel();
        if (config != null) {
            if (!TextUtils.isEmpty(config.getService_url())) {
                userServiceRLayout.setVisibility(View.VISIBLE);
                userServiceRLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The URL is read from the captured config on each tap and opened with a
                        // VIEW intent started from XiPuUtil.mActivity.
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
    }

    /**
     * Builds, but does not start, a countdown from the current millis in one-second steps;
     * sendVerifyCode starts it only after the server accepts the request.
     */
    private void sendTimer() {
        timer = new CountDownTimer(millis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Storing the remaining time means a timer rebuilt mid-count would resume from
                // here; timeClear puts it back to one minute.
                millis = millisUntilFinished;
                // Integer division floors the seconds: with 59400 ms left, the button shows 59
                // before the resend suffix.
                sendCodeTv.setText(millisUntilFinished / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                timeClear();
            }
        };
    }

    /**
     * 手机号绑定的发送验证码
     */
    private void sendVerifyCode(String phoneNum) {

        // Besides the network and empty checks, the number must pass SOCheckUtil.isMobileNO before
        // any request is made.
        if (!SONetworkUtil.isNetworkAvailable(mContext)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_network"));
            return;
        }

        if (TextUtils.isEmpty(phoneNum)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_phone_empty"));
            return;
        }

        if (!SOCheckUtil.isMobileNO(phoneNum)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_phone_invalid"));
            return;
        }

        // The timer is created before the request but started only in onSuccess, so a failed
        // request leaves it idle and the button enabled.
        sendTimer();

        XiPuUtil.showProgress(mContext, true, 0);
        // This request carries no common parameters from ParamUtil, only the app id, the platform
        // and the trimmed phone, and it is sent as a GET.
        HashMap<String, String> httpParams = new HashMap<String, String>();
        httpParams.put("app_id", ParamUtil.getAppID());
        httpParams.put("platform", ParamUtil.getPlatform());
        httpParams.put("phone", phoneNum.trim());

        SORequestParams myParams = new SORequestParams(XiPuConfigInfo.SENDVERIFYCODE_URL, httpParams);

        SOHttpConnection.get(XiPuUtil.mActivity, myParams, new SOCallBack.SOCommonCallBack<String>() {

            @Override
            public void onSuccess(String response) {

                try {

                    String[] result = SOJsonMapper.fromJson(response);

                    SOLogUtil.i(TAG, result.toString(), ParamUtil.isDebug);

                    // An empty result starts no countdown; a non-empty one starts the 60-second
                    // lock, moves focus to the code field and toasts result[0].
                    if (result.length != 0) {
                        timer.start();
                        sendCodeTv.setEnabled(false);
                        forgetPhoneEdt.clearFocus();
                        forgetPwdEdt.clearFocus();
                        forgetPhoneCodeEdt.requestFocus();
                        SOToastUtil.showShort(result[0]);
                    }
                } catch (Exception e) {
                    SOLogUtil.i(TAG, e.toString(), ParamUtil.isDebug);
                    SOToastUtil.showShort(e instanceof SOServertReturnErrorException ? e.getMessage() : (SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + e.getMessage() + ")"));
                    e.printStackTrace();
                }
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
            }

            @Override
            public void onHttpError(Throwable throwable, boolean isOnCallback) {
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + throwable.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                // Only the progress indicator is cleared here; the send button's state is left to
                // the countdown.
                XiPuUtil.cancelProgress();
            }
        });
    }

    /**
     * Does nothing when no timer exists; otherwise it stops the ticks before timeClear restores
     * the button, so no late onTick overwrites the label.
     */
    private void timeCancel() {

        if (timer == null) {
            return;
        }
        timer.cancel();
        timeClear();
    }

    /**
     * Shared end state for a finished or cancelled countdown: the button is enabled with its
     * default label, millis goes back to 60000 and the timer is dropped; the null check covers
     * calls before initViews has run.
     */
    private void timeClear() {

        if (sendCodeTv != null) {
            sendCodeTv.setEnabled(true);
            sendCodeTv.setText(SOCommonUtil.S(mContext, "xp_send_verify_code"));
        }

        millis = 60000;
        timer = null;
    }

    public EditText getForgetPhoneEdt() {
        return forgetPhoneEdt;
    }

    /**
     * setCancelable(false) blocks dismissal by the back key and by outside touches, leaving the
     * back button as the exit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog_forget_pwd"));

        initViews();

        initListener();

        setCancelable(false);
    }

    /**
     * Stopping the dialog, including through dismiss, cancels any countdown, so the next showing
     * starts with an enabled send button.
     */
    @Override
    protected void onStop() {
        super.onStop();
        timeCancel();
    }

    /**
     * Clears all three fields and returns focus to the phone field; the views must already be
     * bound, so onCreate has to have run.
     */
    public void resetView() {
        forgetPhoneEdt.setText("");
        forgetPhoneCodeEdt.setText("");
        forgetPwdEdt.setText("");
        forgetPhoneEdt.requestFocus();
    }

}
