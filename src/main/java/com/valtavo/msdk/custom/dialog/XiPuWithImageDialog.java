/*
 * Builds a themed dialog that shows an image loaded over the network above up to two text buttons.
 * The Builder collects button labels, which button is highlighted, cancelability and listeners.
 * create(QuitModel) inflates the layout, downloads the model's image on a background thread and
 * posts it to the view, then configures the buttons and returns the dialog. The constants serve
 * both as the highlight choice and as the which value passed to image clicks.
 */
package com.valtavo.msdk.custom.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.custom.view.RoundedImageView;
import com.valtavo.msdk.model.QuitModel;
import com.valtavo.msdk.util.NetworkUtil;

public class XiPuWithImageDialog extends Dialog {

    /**
     * CONFIRM and CANCEL choose which button gets the red background and white text; IMAGE is the
     * which value given to the image listener.
     */
    public final static int BTN_STATE_CONFIRM = 1;
    public final static int BTN_STATE_CANCEL = 2;
    public final static int BTN_STATE_IMAGE = 3;

    public XiPuWithImageDialog(Context context) {
        super(context);
    }

    public XiPuWithImageDialog(Context context, int theme) {
        super(context, theme);
    }

    protected XiPuWithImageDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Each setter returns the Builder for chaining; create must come last, because it reads the
     * collected values when it builds the views.
     */
    public static class Builder {
        private Context mContext; 
        private String mConfirm;
        /**
         * By default the cancel button is the highlighted one.
         */
        private int mBtnState = BTN_STATE_CANCEL;
        private String mCancel;
        /**
         * By default the dialog can be cancelled with back or an outside touch.
         */
        private boolean mCancelable = true;
        private DialogInterface.OnClickListener mPositiveButtonClickListener;
        private DialogInterface.OnClickListener mNegativeButtonClickListener;
        private DialogInterface.OnClickListener mImageClickListener;
        private QuitModel mQuitModel;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setConfirm(String confirm) {
            this.mConfirm = confirm;
            return this;
        }

        public Builder setButtonState(int state) {
            this.mBtnState = state;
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

        public Builder setPositiveButton (DialogInterface.OnClickListener listener) {
            this.mPositiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton (DialogInterface.OnClickListener listener) {
            this.mNegativeButtonClickListener = listener;
            return this;
        }

        public Builder setImageButton (DialogInterface.OnClickListener listener) {
            this.mImageClickListener = listener;
            return this;
        }

        /**
         * Inflates the layout with a null parent and uses a named style for the dialog theme.
         * Buttons and listeners are then wired from the Builder state.
         */
        @SuppressLint("InflateParams")
        public XiPuWithImageDialog create(final QuitModel quitModel) {
            final LayoutInflater inflater = (LayoutInflater) mContext .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final XiPuWithImageDialog xsDialog = new XiPuWithImageDialog(mContext, SOCommonUtil.getRes4Sty(mContext, "XpDialog"));
            View layout = inflater.inflate(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog_image"), null);
            this.mQuitModel = quitModel;
            // With a null model, no image is downloaded and no URL click is set; the image view
            // keeps whatever the layout gives it.
            if (this.mQuitModel != null){
                final RoundedImageView roundedImageView = (RoundedImageView) layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_dialog_image"));
                // 图片在子线程下载，再回到主线程显示
                new Thread(new Runnable() {
                    public void run() {
                        // The download runs off the main thread, and post hands the bitmap back to
                        // the UI thread before it is set on the view.
                        final Bitmap bitmap = NetworkUtil.getInstance().getHttpBitmap(quitModel.getImage());
                        roundedImageView.post(new Runnable() {
                            public void run() {
                                roundedImageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                }).start();
                roundedImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the image opens the model's URL with a VIEW intent, but only
                        // when the URL is non-empty.
                        if (!TextUtils.isEmpty(mQuitModel.getUrl())){
                            Uri uri = Uri.parse(mQuitModel.getUrl());
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
            Button confirmButton = ((Button) layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_confirm")));
            // A null or empty label hides the button; for example, setConfirm("") makes the
            // confirm button GONE.
            if( mConfirm == null || "".equals(mConfirm)){
                confirmButton.setVisibility(View.GONE);
            }else {
                confirmButton.setText(mConfirm);
            }

            Button cancelButton = ((Button) layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_cancel")));
            if( mCancel == null || "".equals(mCancel)){
                cancelButton.setVisibility(View.GONE);
            }else {
                cancelButton.setText(mCancel);
            }
            // Any other state value, such as BTN_STATE_IMAGE, leaves both buttons with their
            // layout styling.
            if (mBtnState == BTN_STATE_CONFIRM) {
                confirmButton.setTextColor(Color.WHITE);
                confirmButton.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bg_tv_red"));
            }else if(mBtnState == BTN_STATE_CANCEL){
                cancelButton.setTextColor(Color.WHITE);
                cancelButton.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bg_tv_red"));
            }

            // Without a listener a button gets no click handler, so tapping it does nothing and
            // does not dismiss the dialog.
            if(mPositiveButtonClickListener != null){
                ((Button) layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_confirm")))
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                mPositiveButtonClickListener.onClick(xsDialog, DialogInterface.BUTTON_POSITIVE);
                            }
                        });
            }

            if(mNegativeButtonClickListener != null){
                ((Button) layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_cancel")))
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                mNegativeButtonClickListener.onClick(xsDialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                        });
            }

            // A view keeps only one click listener, so setting an image listener replaces the
            // URL-opening one set above; the listener then receives which = 3.
            if (mImageClickListener != null){
                ((RoundedImageView) layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_dialog_image")))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mImageClickListener.onClick(xsDialog, BTN_STATE_IMAGE);
                            }
                        });
            }
            // Applies the cancelable flag from setCanceable, which defaults to true.
            xsDialog.setCancelable(mCancelable);
            xsDialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The inflated layout becomes the dialog's content.
            xsDialog.setContentView(layout);
            return xsDialog;
        }

    }
}
