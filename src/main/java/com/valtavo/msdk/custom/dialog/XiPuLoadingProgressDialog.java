/*
 * Shows the loading layout in a dialog with the XpDialog style. Taps outside never close it, but
 * cancelable keeps the Dialog default of true, so the back key still can.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.startobj.util.common.SOCommonUtil;

/**
 * 网络请求时的加载框（XiPuUtil.showProgress / cancelProgress）
 */
public class XiPuLoadingProgressDialog extends Dialog {

    private Context mContext;

    public XiPuLoadingProgressDialog(Context context) {
        super(context, SOCommonUtil.getRes4Sty(context, "XpDialog"));
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog_loading"));
        setCanceledOnTouchOutside(false);
    }
}
