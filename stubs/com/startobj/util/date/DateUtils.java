// Stand-in for the com.startobj utility library (not served by any registry): date strings in the default time zone.
package com.startobj.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** {@code yyyy-MM-dd} of the given epoch milliseconds. */
    public static String dayStr(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /** True when {@code a} is not before {@code b} (both read with {@code pattern}); false when either does not parse. */
    public static boolean compareDateTime(String a, String b, String pattern) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            return !f.parse(a).before(f.parse(b));
        } catch (Exception e) {
            return false;
        }
    }

    /** Epoch milliseconds of {@code yyyy-MM-dd HH:mm:ss}, {@code yyyy-MM-dd HH:mm} or {@code yyyy-MM-dd}; 0 when it does not parse. */
    public static long dateToStamp(String date) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(date.trim()).getTime();
            } catch (ParseException | RuntimeException ignored) {
            }
        }
        return 0L;
    }
}
