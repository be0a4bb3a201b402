/*
 * Static helpers that compare calendar days, round and floor numbers, and parse text with 0 as the
 * fallback. They also group thousands with a separator chosen by the user's country, and flag
 * calls that come within one second of the previous one through a single shared timestamp.
 */
package com.valrera.android.xsbusi.util;

import com.valrera.android.sdk.utils.UserInfoUtils;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.regex.Pattern;

public class NumberUtil {
    private static long lastCallTime = 0;

    /**
     * Compares year, month and day of month in the device's default time zone, so two instants on
     * the same local date are equal whatever their times.
     */
    public static boolean isSameDay(long a, long b) {
        Calendar calendarA = Calendar.getInstance();
        calendarA.setTimeInMillis(a);
        Calendar calendarB = Calendar.getInstance();
        calendarB.setTimeInMillis(b);

        if (calendarA.get(Calendar.YEAR) != calendarB.get(Calendar.YEAR)) {
            return false;
        }

        if (calendarA.get(Calendar.MONTH) != calendarB.get(Calendar.MONTH)) {
            return false;
        }

        if (calendarA.get(Calendar.DATE) != calendarB.get(Calendar.DATE)) {
            return false;
        }
        return true;
    }

    public static double roundToTwoDecimals(double d) {
        // new BigDecimal(double) keeps the exact binary value, so 2.675, which is stored slightly
        // below that, rounds to 2.67.
        return new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
    }

    public static int floorToInt(double d) {
        // Rounds toward negative infinity, so -1.5 gives -2; the cast clamps values outside the
        // int range.
        return (int) Math.floor(d);
    }

    public static int parseIntSafe(String intString) {
        try {
            // Null or non-numeric text gives 0, the same as a real zero.
            return Integer.valueOf(intString);
        } catch (Exception e) {
        }
        return 0;
    }

    public static double parseDoubleSafe(String doubleString) {
        try {
            return Double.valueOf(doubleString);
        } catch (Exception e) {
        }
        return 0;
    }

    public static String floorStringValue(String valueString) {
        double d = parseDoubleSafe(valueString);
        return toFloorString(d);
    }

    public static String toFloorString(double d) {
        return String.valueOf((int) Math.floor(d));
    }

    public static String groupThousands(String s) {
        String country = UserInfoUtils.getCountry();
        StringBuffer tmpBuffer = new StringBuffer();
        // Not guarded, so null or non-numeric text throws here.
        int v = floorToInt(Double.parseDouble(s));
        tmpBuffer.append(String.valueOf(v));
        String val = tmpBuffer.reverse().toString();
        if ("1".equals(country)) {
            // Inserts a separator after every three reversed digits that have another digit
            // following. 1234567.9 floors to "1234567", which reverses to "7654321", becomes
            // "765.432.1" and reverses back to "1.234.567". The dot is used for country "1" and
            // the comma for all others.
            val = Pattern.compile("(\\d{3})(?=\\d)").matcher(val).replaceAll("$1.");
        } else {
            val = Pattern.compile("(\\d{3})(?=\\d)").matcher(val).replaceAll("$1,");
        }
        return new StringBuffer(val).reverse().toString();
    }

    public static boolean isRapidCall() {
        boolean rapidCall = false;
        long now = System.currentTimeMillis();
        // True when the previous call was less than 1000 ms ago. The timestamp is updated on every
        // call, so a steady stream of calls keeps returning true.
        if (now - lastCallTime < 1000) {
            rapidCall = true;
        }
        lastCallTime = now;

        return rapidCall;
    }
}
