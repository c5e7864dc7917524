/*
 * Converts between an hour number and "HH:00" text, the form used in timeFormateArr.
 */
package com.oblerel.utils;

public class TimeUtil {

    public static final String getTimeFormat(int hr) {
        return String.format("%02d:00", hr);
    }

    public static final int getHourFromTimeFormat(String timeFormat) {
        return Integer.valueOf(timeFormat.substring(0, 2));
    }

}
