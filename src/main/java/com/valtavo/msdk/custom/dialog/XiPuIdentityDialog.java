/*
 * Collects a real name and an ID number and posts them with the access token to bind an identity.
 * onCreate inflates the layout, then initView binds the views and makes the dialog
 * non-cancellable, and initListener wires the buttons. The skip button appears only for an
 * instance built with a listener and only when ParamUtil.getForceIdentity() returns "0". Skipping
 * reports onConfirm, the same as a successful bind, while the back button reports onCancel. On
 * success, the returned identity status is stored through ParamUtil before the dialog closes.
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
import android.widget.ImageView;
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
import com.valtavo.msdk.callback.XiPuDialogListener;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.XPJSONObject;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.HashMap;

/**
 * Description: 实名认证
 */

public class XiPuIdentityDialog extends Dialog {

    private Context mContext;
    private ImageButton mCancel;
    private TextView mTitle, mConfirm;
    private EditText mName, mIdentityCard;
    private ImageView mJump;

    /**
     * 是否允许显示跳过按钮
     */
    private Boolean isShowJump = false;

    /**
     * Null for the one-argument constructor; every callback site checks it before use.
     */
    private XiPuDialogListener mDialogListener;

    private RelativeLayout userServiceRLayout;

    /**
     * Leaves isShowJump false, so the skip button is never shown for this instance.
     */
    public XiPuIdentityDialog(@NonNull Context context) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        this.mContext = context;
    }

    /**
     * Supplying a listener is what enables the skip button, subject to the force-identity setting.
     */
    public XiPuIdentityDialog(@NonNull Context context, XiPuDialogListener dialogListener) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        this.mContext = context;
        this.mDialogListener = dialogListener;
        isShowJump = true;
    }

    /**
     * 绑定
     */
    private void bindIdentity() {
        // Checks stop at the first failure with a toast: network, then empty name, then empty ID
        // number.
        if (!SONetworkUtil.isNetworkAvailable(mContext)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_network"));
            return;
        }

        if (TextUtils.isEmpty(mName.getText().toString())) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_hint_name"));
            return;
        }

        if (TextUtils.isEmpty(mIdentityCard.getText().toString())) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_hint_identity_card"));
            return;
        }
        // Progress is shown only after validation passes; onFinished cancels it.
        XiPuUtil.showProgress(mContext, false, 0);
        HashMap<String, String> httpParams = new HashMap<String, String>();
        httpParams.put("app_id", ParamUtil.getAppID());
        httpParams.put("platform", ParamUtil.getPlatform());
        httpParams.put("accesstoken", ParamUtil.getAccessToken());
        // Name and ID number are sent as typed, without trimming.
        httpParams.put("real_name", mName.getText().toString());// 姓名
        httpParams.put("identity_no", mIdentityCard.getText().toString());

        SORequestParams myParams = new SORequestParams(XiPuConfigInfo.BINDIDENTITY, httpParams);

        SOHttpConnection.post(XiPuUtil.mActivity, myParams, new SOCallBack.SOCommonCallBack<String>() {

            @Override
            public void onSuccess(String response) {

                SOLogUtil.d("XiPuSDK_TAG", "bindIdentity() onSuccess: " + response, SOLogUtil.mDebug);

                try {

                    String[] result = SOJsonMapper.fromJson(response);

                    if (result.length != 0) {
                        // Success needs a non-empty result with result[2] equal to "0"; then
                        // result[1] is parsed as JSON for identity_status and result[0] is
                        // toasted; any other status leaves the dialog open with no message.
                        if ("0".equals(result[2])) {
                            ParamUtil.setIdentityStatus(new XPJSONObject(result[1]).getStringDef("identity_status"));
                            SOToastUtil.showShort(result[0]);
                            // Dismissal comes before onConfirm, so the listener runs with this
                            // dialog already closed.
                            dismiss();
                            if (mDialogListener != null) {
                                mDialogListener.onConfirm();
                            }
                        }
                    }
                } catch (Exception e) {
                    SOLogUtil.i("XiPuSDK_TAG", e.toString(), ParamUtil.isDebug);
                    // A SOServertReturnErrorException shows its own message; other failures show
                    // the server-error text with the cause in brackets.
                    SOToastUtil.showShort(e instanceof SOServertReturnErrorException ? e.getMessage()
                            : (SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + e.getMessage() + ")"));
                    e.printStackTrace();
                }
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                // Unlike onSuccess, these two paths show the method name and the cause rather than
                // the server-error resource text.
                SOToastUtil.showShort("bindIdentity onCodeError: (" + ex.getMessage() + ")");
            }

            @Override
            public void onHttpError(Throwable throwable, boolean isOnCallback) {
                SOToastUtil.showShort("bindIdentity onHttpError: (" + throwable.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                XiPuUtil.cancelProgress();
            }
        });
    }

    private void initListener() {

        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (mDialogListener != null) {
                    mDialogListener.onCancel();
                }
            }
        });

        // Skipping reports onConfirm without any request, so the listener cannot tell it from a
        // completed bind.
        mJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mDialogListener != null) {
                    mDialogListener.onConfirm();
                }
            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindIdentity();
            }
        });
    }

    private void initView() {
        mTitle = (TextView) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_login_title_name"));
        mCancel = (ImageButton) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_ib_login_back_newgame_back"));
        mName = (EditText) this.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_et_bind_identity_name"));
        mIdentityCard = (EditText) this.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_et_bind_identity_card"));
        mConfirm = (TextView) this.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_bind_identity_confirm"));
        mJump = (ImageView) findViewById(SOCommonUtil.getRes4Id(mContext, "user_identity_jump"));
        mCancel.setVisibility(View.VISIBLE);
        mTitle.setText(SOCommonUtil.getRes4Str(mContext, "xp_bind_identity"));
        userServiceRLayout = (RelativeLayout) this.findViewById(SOCommonUtil.getRes4Id(mContext, "user_service_root"));

        // Both conditions are needed: isShowJump is set only by the listener constructor, and the
        // force-identity value must be exactly "0".
        if (isShowJump && "0".equals(ParamUtil.getForceIdentity())) {
            mJump.setVisibility(View.VISIBLE);
        } else {
            mJump.setVisibility(View.GONE);
        }


        // With no config model, the service row keeps the layout's visibility; with a config, it
        // shows only for a non-empty service URL and opens it with a VIEW intent.
        final ConfigModel config = ParamUtil.getConfigModel();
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
                        XiPuUtil.mActivity.startActivity(intent);
                    }
                });
            } else {
                userServiceRLayout.setVisibility(View.GONE);
            }
        }

        // Blocks the back key and outside touches, so the cancel button, the skip button or a
        // successful bind are the ways to close it.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog_identity"));
        initView();
        initListener();
    }

    /**
     * Clears both fields and returns focus to the name field; it needs onCreate to have bound the
     * views.
     */
    public void resetView() {
        mName.setText("");
        mIdentityCard.setText("");
        mName.requestFocus();
    }

}
