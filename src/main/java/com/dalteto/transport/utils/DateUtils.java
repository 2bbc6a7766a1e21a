/*
 * Formats millisecond timestamps into fixed patterns and parses text back into a seconds
 * timestamp. Each call builds its own SimpleDateFormat with the Chinese locale and the device's
 * default time zone.
 */
package com.dalteto.transport.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化，参数均为毫秒
 */
public final class DateUtils {

    private DateUtils() {
    }

    private static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    public static String getHourMinute(long millis) {
        return format(millis, "HH:mm");
    }

    public static String getMonthDayHourMinute(long millis) {
        return format(millis, "MM-dd HH:mm");
    }

    public static String getYearMonDay(long millis) {
        return format(millis, "yyyy-MM-dd");
    }

    public static String getYearMonthDayHourMinute(long millis) {
        return format(millis, "yyyy-MM-dd HH:mm");
    }

    /**
     * 两个日期文字是否相同
     */
    public static boolean compareDate(String date1, String date2) {
        // A null date1 gives false, even when date2 is also null.
        return date1 != null && date1.equals(date2);
    }

    /**
     * 按pattern解析时间文字，返回时间戳（秒）
     */
    public static String getTime(String time, String pattern) {
        try {
            Date date = new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
            // Integer division drops the milliseconds, so 90500 ms becomes "90".
            return String.valueOf(date.getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure returns an empty string instead of throwing.
            return "";
        }
    }
}
