/*
 * Formats millisecond timestamps as date text and reads the year or month back from yyyy-MM-dd
 * strings, using the device's default time zone.
 */
package com.sk.weichat.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具，时间单位为毫秒
 */
public class TimeUtils {

    public static long now() {
        return System.currentTimeMillis();
    }

    /** yyyy-MM-dd */
    public static String formatDate(long time) {
        // A new SimpleDateFormat is made on each call because instances are not thread-safe to
        // share.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /** yyyy-MM-dd HH:mm */
    public static String formatDateTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /** yyyy-MM-dd 的年份 */
    public static int getYear(String date) {
        return field(date, Calendar.YEAR);
    }

    /** yyyy-MM-dd 的月份，0为一月 */
    public static int getMonth(String date) {
        // Calendar months start at 0, so a July string gives 6.
        return field(date, Calendar.MONTH);
    }

    private static int field(String date, int field) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
        } catch (java.text.ParseException e) {
            // Unparseable text fails with the string itself as the message. Parsing is lenient, so
            // a month of 13 rolls into the next year instead of failing.
            throw new IllegalArgumentException(date, e);
        }
        return calendar.get(field);
    }
}
