// Stand-in for the com.startobj utility library (not served by any registry): screen sizes and density.
package com.startobj.util.device;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class SODensityUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The full physical width, navigation bar included. */
    public static int getRealWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    /** The size the navigation bar takes from the screen along its current orientation (0 when none). */
    public static int getVirtualBarHeigh(Context context) {
        DisplayMetrics real = realMetrics(context);
        DisplayMetrics shown = context.getResources().getDisplayMetrics();
        int bar = isScreenLandscape(context) ? real.widthPixels - shown.widthPixels : real.heightPixels - shown.heightPixels;
        return Math.max(bar, 0);
    }

    public static boolean isScreenLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm == null ? null : wm.getDefaultDisplay();
        if (display == null) return context.getResources().getDisplayMetrics();
        display.getRealMetrics(dm);
        return dm;
    }
}
