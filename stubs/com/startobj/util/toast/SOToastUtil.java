// Stand-in for the com.startobj utility library (not served by any registry): toasts on the main thread.
package com.startobj.util.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public class SOToastUtil {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void showShort(String msg) { show(msg, Toast.LENGTH_SHORT); }

    public static void showLong(String msg) { show(msg, Toast.LENGTH_LONG); }

    private static void show(final String msg, final int duration) {
        Log.i("SOToastUtil", String.valueOf(msg));
        final Context context = sContext;
        if (context == null || msg == null) return;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }
}
