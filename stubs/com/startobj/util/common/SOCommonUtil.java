// Stand-in for the com.startobj utility library (not served by any registry): resources looked up by name.
package com.startobj.util.common;

import android.content.Context;
import android.util.Log;

public class SOCommonUtil {

    private static int res(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getRes4Id(Context context, String name) { return res(context, name, "id"); }

    public static int getRes4Lay(Context context, String name) { return res(context, name, "layout"); }

    public static int getRes4Mip(Context context, String name) { return res(context, name, "mipmap"); }

    public static int getRes4Dra(Context context, String name) { return res(context, name, "drawable"); }

    public static int getRes4Str(Context context, String name) { return res(context, name, "string"); }

    public static int getRes4Sty(Context context, String name) { return res(context, name, "style"); }

    public static int getRes4Anim(Context context, String name) { return res(context, name, "anim"); }

    /** The text of the string resource {@code name}; the name itself (and a log line) when there is none. */
    public static String S(Context context, String name) {
        int id = getRes4Str(context, name);
        if (id == 0) {
            Log.w("SOCommonUtil", "no string resource named " + name);
            return name;
        }
        return context.getString(id);
    }

    public static boolean hasContext(Context context) {
        return context != null;
    }
}
