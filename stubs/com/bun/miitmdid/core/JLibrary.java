// Stand-in for the MSA OAID device-id SDK (not served by any registry): nothing to load off a phone.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class JLibrary {
    public static void InitEntry(Context context) {
        Log.d("OaidStandIn", "InitEntry");
    }
}
