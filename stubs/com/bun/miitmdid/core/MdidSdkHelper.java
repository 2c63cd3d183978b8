// Stand-in for the MSA OAID device-id SDK (not served by any registry): there is no OAID here, so every
// device is reported as not supported and the listener is never called.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {
    /** The code for "device not supported". */
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        Log.d("OaidStandIn", "InitSdk: device not supported");
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
