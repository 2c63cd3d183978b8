/*
 * Shows a change-password form and sends the change to the server. onCreate loads the layout,
 * initView binds the views and shows a service link only when the config holds a service URL, and
 * initListener wires the two buttons; initView must run first because the listeners attach to the
 * views it finds. Confirm runs checkEdit, which validates the fields and only then calls changePaw
 * to post the request. A successful reply stores the new password, clears the login state, asks
 * the SDK callback to change account, dismisses the dialog and notifies the optional listener.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.HashMap;

public class XiPuChangePawDialog extends Dialog {
    private Context mContext;
    private TextView mTitle;
    private ImageButton mCancel;
    private EditText mOldPaw, mNewPaw, mSureNewPaw;
    private TextView mConfirm;
    /**
     * Null when the one-argument constructor is used, which is why every call on it is guarded.
     */
    private XiPuDialogListener mDialogListener;

    public XiPuChangePawDialog(@NonNull Context context) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));;
        mContext = context;
    }

    public XiPuChangePawDialog(@NonNull Context context, XiPuDialogListener dialogListener) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));;
        mContext = context;
        mDialogListener = dialogListener;
    }


    /**
     * Bound in initView and shown only when the config has a non-empty service URL.
     */
    private RelativeLayout userServiceRLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载布局
        setContentView(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog_change_paw"));
        // Order matters: initListener calls setOnClickListener on mCancel and mConfirm, which are
        // null until initView has run.
        initView();
        initListener();
    }

    private void initView() {
        mCancel = (ImageButton) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_ib_login_back_newgame_back"));
        mTitle = (TextView) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_login_title_name"));
        mOldPaw = (EditText) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_old_paw"));
        mNewPaw = (EditText) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_et_new_paw"));
        mSureNewPaw = (EditText) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_ed_sure_new_paw"));
        mConfirm = (TextView) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_confirm_change_paw"));

        mCancel.setVisibility(View.VISIBLE);
        mTitle.setText(mContext.getString(SOCommonUtil.getRes4Str(mContext, "xp_tip_change_password")));
        userServiceRLayout = (RelativeLayout) findViewById(SOCommonUtil.getRes4Id(mContext,"user_service_root"));
        final ConfigModel config = ParamUtil.getConfigModel();
        // When no config is available the service row keeps whatever visibility the layout gives
        // it.
        if (config != null) {
            if (!TextUtils.isEmpty(config.getService_url())) {
                userServiceRLayout.setVisibility(View.VISIBLE);
                userServiceRLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(config.getService_url());
                        intent.setData(content_url);
                        // The browser is started from XiPuUtil.mActivity rather than from
                        // mContext.
                        XiPuUtil.mActivity.startActivity(intent);
                    }
                });
            } else {
                userServiceRLayout.setVisibility(View.GONE);

            }
        }
        // The back key cannot close the dialog, so it closes only through the cancel button or a
        // successful change.
        setCancelable(false);
    }
    private void changePaw() {
        // The progress shown here is always cancelled in onFinished, whatever the outcome.
        XiPuUtil.showProgress(mContext, false, 0L);
        HashMap<String, String> paramMap = ParamUtil.getCommonParams(mContext);
        paramMap.put("app_id", ParamUtil.getAppID());
        paramMap.put("accesstoken", ParamUtil.getAccessToken());
        // The confirmation field is not sent; checkEdit has already required it to equal the new
        // password.
        paramMap.put("old_password", mOldPaw.getText().toString());
        paramMap.put("new_password", mNewPaw.getText().toString());

        SORequestParams requestParams = new SORequestParams(XiPuConfigInfo.CHANGE_PASSWORD, paramMap);

        SOHttpConnection.post(XiPuUtil.mActivity, requestParams, new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onCodeError(SOCallBack.CodeErrorException e) {
                // Errors only show a toast, so the dialog stays open with its input intact and the
                // user can retry.
                SOToastUtil.showShort("onCodeError: " + "(" + e.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                XiPuUtil.cancelProgress();
            }

            @Override
            public void onHttpError(Throwable throwable, boolean isOnCallback) {
                SOToastUtil.showShort("onHttpError: " + "(" + throwable.getMessage() + ")");
            }

            @Override
            public void onSuccess(String entity) {
                SOLogUtil.d("XiPuSDK_TAG", "changePaw() onSuccess: " + entity, SOLogUtil.mDebug);
                try {
                    // The first entry of the parsed reply, if any, is shown to the user as the
                    // server's message.
                    String[] infos = SOJsonMapper.fromJson(entity);
                    if (infos.length != 0)
                        SOToastUtil.showShort(infos[0]);
                    // 更新本地的用户信息
                    ParamUtil.getUserModel().setPassword(mNewPaw.getText().toString());
                    // The new password is read from the field again at reply time and then written
                    // to the saved user list.
                    ParamUtil.saveUserEntityList(XiPuUtil.mActivity);

                    // 更改密码成功，重置登录信息
                    XiPuSDK.getInstance().hideBallMenu();
                    XiPuSDK.getInstance().setMarqueeStatus(false);
                    ParamUtil.setIsStart(false);
                    ParamUtil.setIsActivate(false);
                    ParamUtil.setLoginRoleEntity(null);
                    ParamUtil.setIsRunIdentityJob(false);
                    XiPuSDK.getInstance().getCallback().changeAccount();
                    dismiss();
                    if (mDialogListener != null) {
                        mDialogListener.onConfirm();
                    }

                } catch (Exception e) {
                    // A failure partway through leaves the earlier steps applied; for example, if
                    // saving the user list throws, the in-memory password is already changed.
                    SOLogUtil.e("XiPuSDK_TAG", e.toString(), true);
                    String errorTip;
                    // A server-reported error is shown as is, while any other exception is shown
                    // after the generic server-error text.
                    if (e instanceof SOServertReturnErrorException)
                        errorTip = e.getMessage();
                    else
                        errorTip = SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + e.getMessage() + ")";
                    SOToastUtil.showShort(errorTip);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and only the first failure is shown: network, then the old, new
     * and confirmation fields being empty, then a mismatch. For example, old "a", new "b", confirm
     * "c" passes every empty check and shows the mismatch tip.
     */
    private void checkEdit() {
        if (!SONetworkUtil.isNetworkAvailable(mContext)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_network"));
            return;
        }

        String tip = "";
        if (TextUtils.isEmpty(mOldPaw.getText().toString())) {
            tip = mContext.getString(SOCommonUtil.getRes4Str(mContext, "xp_tip_old_password_empty"));
        } else if (TextUtils.isEmpty(mNewPaw.getText().toString())) {
            tip = mContext.getString(SOCommonUtil.getRes4Str(mContext, "xp_tip_new_password_empty"));
        } else if (TextUtils.isEmpty(mSureNewPaw.getText().toString())) {
            tip = mContext.getString(SOCommonUtil.getRes4Str(mContext, "xp_tip_sure_new_password_empty"));
        } else if (!TextUtils.equals(mNewPaw.getText().toString(), mSureNewPaw.getText().toString())) {
            tip = mContext.getString(SOCommonUtil.getRes4Str(mContext, "xp_tip_new_password_inconsistent"));
        } else {
            // Only input that passes every check reaches the request, and the early return skips
            // the toast below.
            changePaw();
            return;
        }
        SOToastUtil.showShort(tip);
    }

    private void initListener() {
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onCancel is called.
                XiPuChangePawDialog.this.dismiss();
                if (mDialogListener != null) {
                    mDialogListener.onCancel();
                }
            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkEdit();
            }
        });
    }

    /**
     * 重置Dialog中的View
     */
    public void resetView() {
        // Uses views bound in initView, so it only works after the dialog has been created.
        mOldPaw.setText("");
        mNewPaw.setText("");
        mSureNewPaw.setText("");
        mOldPaw.requestFocus();
    }
}
