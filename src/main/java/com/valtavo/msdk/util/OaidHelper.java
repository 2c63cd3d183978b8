/*
 * Obtains the device OAID through MdidSdkHelper and stores it in ParamUtil. getDeviceOaid starts
 * the SDK with this object as its listener, and the SDK delivers the identifier to OnSupport.
 */
package com.valtavo.msdk.util;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class OaidHelper implements IIdentifierListener {

    /**
     * 初始化OaidSDK
     */
    private int initOaidSDK(Context context) {
        // Passes this object as the IIdentifierListener, so OnSupport receives the supplier;
        // getDeviceOaid reads the returned code.
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        // A null supplier leaves the stored OAID unchanged, while an unsupported one stores an
        // empty string.
        if (idSupplier == null) {
            Log.e("XiPuSDK_TAG", "idSupplier为null ");
            return;
        }
        String oaid = "";
        if (idSupplier.isSupported()) {
            oaid = idSupplier.getOAID();
            Log.d("XiPuSDK_TAG", "支持的oaid设备类型: " + oaid);
        }
        ParamUtil.setOaid(oaid);
    }

    public void getDeviceOaid(Context context) {
        int code = initOaidSDK(context);
        String msg;
        // Only these five result codes are logged, each with its own message; any other code
        // returns without logging.
        if (code == 1008612) {
            msg = "getDeviceOaid:不支持的设备 ";
        } else if (code == 1008613) {
            msg = "getDeviceOaid:加载配置文件出错 ";
        } else if (code == 1008611) {
            msg = "getDeviceOaid: 不支持的设备厂商";
        } else if (code == 1008614) {
            msg = "getDeviceOaid: 获取接口是异步的，结果会在回调中返回";
        } else if (code == 1008615) {
            msg = "getDeviceOaid: 反射调用出错";
        } else {
            return;
        }
        Log.d("XiPuSDK_TAG", msg);
    }
}
