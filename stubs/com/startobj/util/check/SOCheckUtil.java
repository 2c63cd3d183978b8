// Stand-in for the com.startobj utility library (not served by any registry): input checks.
package com.startobj.util.check;

public class SOCheckUtil {

    /** A Chinese mobile number: 11 digits starting with 1[3-9]. */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }
}
