/*
 * Small string helpers for resource lookup, array joining, null-safe equality, and strings for the
 * current UTC offset, date and time. The date and time are fixed to GMT+8 whatever the device zone
 * is.
 */
package cn.daldatix.gameapp.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class StringUtils {
    public static String getString(Context context, int id) {
        return context.getString(id);
    }

    public static String join(String separator, String[] strArray) {
        // A null array gives "" just as an empty one does, and null elements are appended as
        // "null".
        if (strArray != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < strArray.length; i++) {
                if (i > 0) {
                    sb.append(separator);
                }

                sb.append(strArray[i]);
            }

            return sb.toString();
        } else {
            return "";
        }
    }

    public static String getTimeZone() {
        TimeZone time_zone = TimeZone.getDefault();
        // Integer division by one hour truncates toward zero, so +5:30 gives "+5" and -3:30 gives
        // "-3". The raw offset ignores daylight saving.
        int int_tz = time_zone.getRawOffset() / (60 * 60 * 1000);
        String str_tz = (int_tz >= 0 ? "+" : "-") + Math.abs(int_tz);
        LogUtils.log("getTimeZone = " + str_tz);
        return str_tz;
    }

    public static String getBeijingDate() {
        // The result is six digits: two-digit year, month and day. The GMT+8 zone is set
        // explicitly so the device zone doesn't shift it.
        SimpleDateFormat bjSdf = new SimpleDateFormat("yyMMdd", Locale.CHINA);
        bjSdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Date date_now = new Date();
        String str_now = bjSdf.format(date_now);
        LogUtils.log("getBeijingDate = " + str_now);
        return str_now;
    }

    public static String getBeijingTime() {
        SimpleDateFormat bjSdf = new SimpleDateFormat("HHmmss", Locale.CHINA);
        bjSdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Date date_now = new Date();
        String str_now = bjSdf.format(date_now);
        LogUtils.log("getBeijingTime = " + str_now);
        return str_now;
    }

    public static boolean equals(String str1, String str2) {
        // Two nulls count as equal, and a single null is unequal to anything.
        return (str1 == null && str2 == null) || (str1 != null && str1.equals(str2));
    }
}
