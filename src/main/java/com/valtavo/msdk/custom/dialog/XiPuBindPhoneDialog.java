/*
 * Collects a phone number and an SMS code and binds them to the logged-in account through two
 * requests. Whether a listener was given picks the mode. With one, the remind checkbox and skip
 * link appear, and back, skip and a successful bind report onCancel or onConfirm; without one, the
 * dialog just closes. Sending a code builds a CountDownTimer first and starts it only once the
 * server answers with a message, so the send button stays disabled during the countdown. The timer
 * and millis are shared by the send, tick and stop paths, and onStop always ends the countdown.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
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
import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.HashMap;

/**
 * 绑定手机号：登录后的绑定步骤（可“以后再说”），或从用户中心打开（无跳过）
 */
public class XiPuBindPhoneDialog extends Dialog {

    private static final String TAG = "XiPuSDK_TAG";

    /**
     * The dialog's own context, used for resources, toasts, the progress dialog and SPUtil.
     * Requests and the service link go through XiPuUtil.mActivity instead.
     */
    private Context mContext;
    /**
     * Null when the dialog is built with the one-argument constructor. Every call on it is
     * null-checked.
     */
    private XiPuDialogListener mDialogListener;

    private ImageButton mBackIb;
    private TextView mTitleTv;
    private EditText mPhoneEt;
    private EditText mCodeEt;
    /**
     * Send-code button: disabled while a countdown runs, and re-enabled with its default label by
     * timeClear.
     */
    private TextView mSendCodeTv;
    private CheckBox mRemindCb;
    private TextView mRemindTv;
    private TextView mConfirmTv;
    private TextView mJumpTv;
    private RelativeLayout userServiceRLayout;

    /**
     * 用于重发验证码时仅允许一分钟一次
     */
    private long millis = 60000;
    /**
     * Non-null from sendTimer until timeClear. It may exist unstarted when the code request
     * failed, and the next send replaces it.
     */
    private CountDownTimer timer;

    public XiPuBindPhoneDialog(@NonNull Context context) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        this.mContext = context;
    }

    public XiPuBindPhoneDialog(@NonNull Context context, XiPuDialogListener dialogListener) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        this.mContext = context;
        this.mDialogListener = dialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog_bind_phone"));
        initViews();
        initListener();
        // Not cancelable, so the back key cannot close it. It closes only through the back button,
        // skip or a successful bind.
        setCancelable(false);
    }

    private void initViews() {
        mTitleTv = (TextView) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_login_title_name"));
        mTitleTv.setText(SOCommonUtil.getRes4Str(mContext, "xp_title_bind_phone"));
        mBackIb = (ImageButton) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_ib_login_back_newgame_back"));
        mBackIb.setVisibility(View.VISIBLE);

        mPhoneEt = (EditText) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_et_bind_phone"));
        mSendCodeTv = (TextView) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_bind_sendcode"));
        mCodeEt = (EditText) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_et_bind_code"));
        mRemindCb = (CheckBox) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_cb_bind_phone_remind"));
        mRemindTv = (TextView) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_bind_phone_remind"));
        mConfirmTv = (TextView) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_bind_phone_confirm"));
        mJumpTv = (TextView) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_bind_phone_jump"));

        // “不再提醒”和“以后再说”只属于登录流程
        int loginFlow = mDialogListener != null ? View.VISIBLE : View.GONE;
        mRemindCb.setVisibility(loginFlow);
        mRemindTv.setVisibility(loginFlow);
        mJumpTv.setVisibility(loginFlow);

        userServiceRLayout = (RelativeLayout) findViewById(SOCommonUtil.getRes4Id(mContext, "user_service_root"));
        // The service entry appears only when a config is loaded and its service URL is non-empty;
        // otherwise it stays hidden.
        final ConfigModel config = ParamUtil.getConfigModel();
        if (config != null && !TextUtils.isEmpty(config.getService_url())) {
            userServiceRLayout.setVisibility(View.VISIBLE);
            userServiceRLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An implicit VIEW intent leaves it to the system to choose the app that opens
                    // the service URL.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(config.getService_url()));
                    XiPuUtil.mActivity.startActivity(intent);
                }
            });
        } else {
            userServiceRLayout.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        mBackIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener's onCancel runs with this dialog already
                // closed.
                dismiss();
                if (mDialogListener != null) {
                    mDialogListener.onCancel();
                }
            }
        });

        mSendCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode(mPhoneEt.getText().toString());
            }
        });

        mRemindTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label toggles the checkbox, so the text works as part of the
                // control.
                mRemindCb.setChecked(!mRemindCb.isChecked());
            }
        });

        mConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone(mPhoneEt.getText().toString(), mCodeEt.getText().toString());
            }
        });

        // 以后再说：勾选“不再提醒”则7天内不再弹出，然后进入下一步
        mJumpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserModel user = ParamUtil.getUserModel();
                // The not-remind mark needs a known user to key it. Without one, skip still goes
                // on to the next step.
                if (mRemindCb.isChecked() && user != null) {
                    SPUtil.setNotRemindBindPhone(mContext, user.getUsername());
                }
                dismiss();
                if (mDialogListener != null) {
                    mDialogListener.onConfirm();
                }
            }
        });
    }

    /**
     * 发送绑定验证码
     */
    private void sendVerifyCode(String phoneNum) {
        // Checks run in order: network, then empty, then format. Any failure shows one toast and
        // returns before the timer or request exists.
        if (!SONetworkUtil.isNetworkAvailable(mContext)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_network"));
            return;
        }
        if (TextUtils.isEmpty(phoneNum)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_bind_phone_empty"));
            return;
        }
        if (!SOCheckUtil.isMobileNO(phoneNum)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_phone_invalid"));
            return;
        }
        // Built before the request so the success callback can start it. The countdown begins only
        // then.
        sendTimer();
        XiPuUtil.showProgress(mContext, true, 0);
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
                    // An empty result changes nothing and the button stays enabled. Otherwise
                    // result[0] is the server's message, shown as a toast.
                    if (result.length != 0) {
                        if (timer != null) {
                            timer.start();
                        }
                        mSendCodeTv.setEnabled(false);
                        mCodeEt.requestFocus();
                        SOToastUtil.showShort(result[0]);
                    }
                } catch (Exception e) {
                    SOLogUtil.i(TAG, e.toString(), ParamUtil.isDebug);
                    // Errors the server reports show their own message. Any other exception shows
                    // the generic server error with its message in brackets.
                    SOToastUtil.showShort(e instanceof SOServertReturnErrorException ? e.getMessage()
                            : (SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + e.getMessage() + ")"));
                }
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                // Hides the progress dialog opened before the request.
                XiPuUtil.cancelProgress();
            }
        });
    }

    /**
     * 绑定手机号
     */
    private void bindPhone(final String phone, String code) {
        if (!SONetworkUtil.isNetworkAvailable(mContext)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_network"));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_bind_phone_empty"));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_bind_phone_code_empty"));
            return;
        }
        // Disabled while the request runs so a second tap cannot send another bind. onFinished
        // turns it back on.
        mConfirmTv.setEnabled(false);
        XiPuUtil.showProgress(mContext, false, 0);
        HashMap<String, String> httpParams = new HashMap<String, String>();
        httpParams.put("app_id", ParamUtil.getAppID());
        httpParams.put("platform", ParamUtil.getPlatform());
        httpParams.put("accesstoken", ParamUtil.getAccessToken());
        httpParams.put("phone", phone.trim());
        httpParams.put("verify_code", code);

        SORequestParams myParams = new SORequestParams(XiPuConfigInfo.BINDPHONE_URL, httpParams);
        SOHttpConnection.get(XiPuUtil.mActivity, myParams, new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    String[] result = SOJsonMapper.fromJson(response);
                    SOLogUtil.i(TAG, "bindPhone: " + response, ParamUtil.isDebug);
                    // An empty result leaves the dialog open with no toast.
                    if (result.length == 0) {
                        return;
                    }
                    // On success the cached user gets the trimmed phone, the saved user list is
                    // written again, and the not-remind mark for that username is cleared. The
                    // toast, dismiss and onConfirm follow.
                    UserModel user = ParamUtil.getUserModel();
                    if (user != null) {
                        user.setPhone(phone.trim());
                        ParamUtil.saveUserEntityList(XiPuUtil.mActivity);
                        SPUtil.removeNotRemindBindPhone(mContext, user.getUsername());
                    }
                    SOToastUtil.showShort(result[0]);
                    dismiss();
                    if (mDialogListener != null) {
                        mDialogListener.onConfirm();
                    }
                } catch (Exception e) {
                    SOLogUtil.i(TAG, e.toString(), ParamUtil.isDebug);
                    // Unlike the code request, other exceptions show only the generic server
                    // error, without the exception message.
                    SOToastUtil.showShort(e instanceof SOServertReturnErrorException ? e.getMessage()
                            : SOCommonUtil.S(mContext, "xp_tip_server_error"));
                }
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                XiPuUtil.cancelProgress();
                // Re-enables confirm on every outcome, including an empty result, so the user can
                // try again.
                mConfirmTv.setEnabled(true);
            }
        });
    }

    private void sendTimer() {
        // Counts down from millis in 1000 ms ticks. Integer division floors the label, so 45500 ms
        // left shows 45.
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // millis follows the remaining time until timeClear sets it back to 60000.
                millis = millisUntilFinished;
                mSendCodeTv.setText(millisUntilFinished / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                timeClear();
            }
        };
    }

    /**
     * Does nothing when no timer exists. Otherwise it stops the ticks and resets the state as if
     * the countdown had finished.
     */
    private void timeCancel() {
        if (timer == null) {
            return;
        }
        timer.cancel();
        timeClear();
    }

    private void timeClear() {
        if (mSendCodeTv != null) {
            mSendCodeTv.setEnabled(true);
            mSendCodeTv.setText(SOCommonUtil.S(mContext, "xp_send_verify_code"));
        }
        millis = 60000;
        // Dropping the timer makes the next send build a fresh 60-second countdown.
        timer = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stopped dialog ends its countdown, so reopening it shows the send button enabled with
        // its default text.
        timeCancel();
    }

    /**
     * 再次打开时清空输入
     */
    public void resetView() {
        // Returns early if the views do not exist yet, that is, before the first show. It clears
        // the inputs but leaves any countdown alone.
        if (mPhoneEt == null) {
            return;
        }
        mPhoneEt.setText("");
        mCodeEt.setText("");
        mRemindCb.setChecked(false);
        mPhoneEt.requestFocus();
    }
}
