/*
 * Provides a two-button message dialog that is put together through the nested Builder. The
 * setters store a title, a message, button texts, click listeners, a cancelable flag and which
 * button to highlight. create() inflates the layout, fills in only the non-empty texts, hides any
 * button that has no text, colours the chosen button, and wraps each listener so it receives the
 * dialog together with BUTTON_POSITIVE or BUTTON_NEGATIVE. Buttons never dismiss the dialog
 * themselves.
 */
package com.valtavo.msdk.custom.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.startobj.util.common.SOCommonUtil;

public class XiPuDialog extends Dialog {

    /**
     * Any value other than these two leaves both buttons with their layout styling.
     */
    public static final int BTN_STATE_CONFIRM = 1; // 高亮确定按钮
    public static final int BTN_STATE_CANCEL = 2; // 高亮取消按钮

    public XiPuDialog(Context context) {
        super(context);
    }

    public XiPuDialog(Context context, int theme) {
        super(context, theme);
    }

    protected XiPuDialog(Context context, boolean cancelable,
                         OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Helper class for creating a custom dialog
     */
    @SuppressLint("InflateParams")
    public static class Builder {
        private Context mContext;
        private String mTitle;
        private String mMessage;
        private String mConfirm;
        private String mCancel;
        private OnClickListener mPositiveButtonClickListener;
        private OnClickListener mNegativeButtonClickListener;
        /**
         * By default the dialog can be cancelled and the cancel button is the highlighted one.
         */
        private boolean mCancelable = true;
        private int mBtnState = BTN_STATE_CANCEL;

        /**
         * Constructor using a context for this builder and the default title
         */
        public Builder(Context context) {
            this.mContext = context;
            // Passing null or "" to setTitle later leaves the layout's own title text in place.
            mTitle = SOCommonUtil.S(mContext, "xp_dialog_tip");
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        /**
         * Set the Dialog message from String
         *
         * @param message
         */
        public Builder setMessage(String message) {
            this.mMessage = message;
            return this;
        }

        /**
         * Set the negative button listener
         *
         * @param listener
         */
        public Builder setNegativeButton(OnClickListener listener) {
            this.mNegativeButtonClickListener = listener;
            return this;
        }

        /**
         * With no confirm text the confirm button is hidden in create(), even when a positive
         * listener has been set.
         */
        public Builder setConfirm(String confirm) {
            this.mConfirm = confirm;
            return this;
        }

        public Builder setCancel(String cancel) {
            this.mCancel = cancel;
            return this;
        }

        public Builder setCanceable(boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }

        public Builder setButtonState(int btnState) {
            this.mBtnState = btnState;
            return this;
        }

        public Builder setPositiveButton(OnClickListener listener) {
            this.mPositiveButtonClickListener = listener;
            return this;
        }

        public XiPuDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The dialog is created first so the click wrappers below can pass this instance to
            // the listeners.
            final XiPuDialog xpDialog = new XiPuDialog(mContext, SOCommonUtil.getRes4Sty(mContext, "XpDialog"));
            // The title and message are only set when non-empty; otherwise the text views keep
            // whatever the layout defines.
            View layout = inflater.inflate(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog"), null);
            // set title
            if (mTitle != null && !"".equals(mTitle)) {
                ((TextView) layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_dialog_title"))).setText(mTitle);
            }
            // set the content message
            if (mMessage != null && !"".equals(mMessage)) {
                ((TextView) layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_dialog_content"))).setText(mMessage);
            }
            // set the confirm button
            Button confirm = (Button) layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_confirm"));
            if (mConfirm != null && !"".equals(mConfirm)) {
                confirm.setText(mConfirm);
            } else {
                confirm.setVisibility(View.GONE);
            }
            // set the negative button
            Button cancel = (Button) layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_cancel"));
            if (mCancel != null && !"".equals(mCancel)) {
                cancel.setText(mCancel);
            } else {
                cancel.setVisibility(View.GONE);
            }
            // init the button
            if (mBtnState == BTN_STATE_CONFIRM) {
                // The highlight is applied even to a hidden button; for example, BTN_STATE_CONFIRM
                // with no confirm text colours a button that is GONE.
                confirm.setTextColor(Color.WHITE);
                confirm.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bg_tv_red"));
            } else if (mBtnState == BTN_STATE_CANCEL) {
                cancel.setTextColor(Color.WHITE);
                cancel.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bg_tv_red"));
            }
            // A button whose listener was null at create() time gets no click handler, so tapping
            // it does nothing and the dialog stays open.
            if (mPositiveButtonClickListener != null) {
                ((Button) layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_confirm")))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The builder's field is read at click time, so calling
                                // setPositiveButton again after create() changes what an existing
                                // dialog runs.
                                mPositiveButtonClickListener.onClick(
                                        xpDialog,
                                        DialogInterface.BUTTON_POSITIVE);
                            }
                        });
            }
            if (mNegativeButtonClickListener != null) {
                ((Button) layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_cancel")))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The same listener can serve both buttons because the button
                                // constant tells them apart.
                                mNegativeButtonClickListener.onClick(
                                        xpDialog,
                                        DialogInterface.BUTTON_NEGATIVE);
                            }
                        });
            }
            // When this is false, the back key does not close the dialog and only a listener
            // calling dismiss can.
            xpDialog.setCancelable(mCancelable);
            xpDialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            xpDialog.setContentView(layout);
            // Each call builds a new dialog from the builder's current values.
            return xpDialog;
        }
    }
}
