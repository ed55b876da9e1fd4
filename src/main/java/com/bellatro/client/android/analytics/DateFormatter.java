/*
 * Formats and parses dates with SimpleDateFormat in the China locale, creating a new formatter on
 * each call. The format overloads differ only in argument order or a fixed pattern, and all reach
 * format(pattern, millis) or format(Date). formatTime gives a relative label from the current
 * clock, and the parse methods turn server strings into millis or Date.
 */
package com.bellatro.client.android.analytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期的格式化与解析
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    /** 按格式输出，例如 format("yyyy-MM-dd", millis) */
    public static String format(String pattern, long timeMillis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMillis));
    }

    /** 按格式输出，例如 format(millis, "yyyyMMdd") */
    public static String format(long timeMillis, String pattern) {
        return format(pattern, timeMillis);
    }

    /** yyyy-MM-dd HH:mm */
    public static String format(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    public static String formatDate(String pattern, long timeMillis) {
        return format(pattern, timeMillis);
    }

    /** yyyy-MM-dd */
    public static String formatDate(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /** yyyy-MM-dd HH:mm */
    public static String formatDateTime(long timeMillis) {
        return format("yyyy-MM-dd HH:mm", timeMillis);
    }

    /**
     * 相对时间：1分钟内“刚刚”，1小时内“n分钟前”，今天“HH:mm”，昨天“昨天 HH:mm”，今年“MM-dd”，更早“yyyy-MM-dd”
     */
    public static String formatTime(long timeMillis) {
        return relativeTime(timeMillis);
    }

    /** yyyy-MM-dd HH:mm */
    public static String formatDateTime(Date date) {
        return format(date);
    }

    private static String relativeTime(long timeMillis) {
        long now = System.currentTimeMillis();
        long diff = now - timeMillis;
        // Both minute branches need diff to be non-negative, so a future time skips them and is
        // labelled by calendar day. For example, a diff of 150000 ms gives 150000 / 60000 = 2, so
        // "2分钟前".
        if (diff >= 0 && diff < 60 * 1000L)
            return "刚刚";
        if (diff >= 0 && diff < 60 * 60 * 1000L)
            return (diff / (60 * 1000L)) + "分钟前";
        Calendar today = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeMillis);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Comparing year and day of year on a calendar moved back one day also matches across a
        // year boundary.
        if (yesterday.get(Calendar.YEAR) == time.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR))
            return "昨天 " + format("HH:mm", timeMillis);
        if (today.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
            // Only reached within the same year. A difference of 0 gives HH:mm, 1 gives the
            // yesterday form, and any other value, negative ones included, gives MM-dd.
            int days = today.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR);
            if (days == 0)
                return format("HH:mm", timeMillis);
            if (days == 1)
                return "昨天 " + format("HH:mm", timeMillis);
            return format("MM-dd", timeMillis);
        }
        return format("yyyy-MM-dd", timeMillis);
    }

    /** 当前时间文本，用于“最后刷新”显示 */
    public static String getCurrentTimeText() {
        return format("MM-dd HH:mm", System.currentTimeMillis());
    }

    /** 今天是否是该月日的生日 */
    public static boolean isBirthday(int month, int day) {
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added to compare with a month given as 1 to 12.
        return month == today.get(Calendar.MONTH) + 1 && day == today.get(Calendar.DAY_OF_MONTH);
    }

    /** 资讯的发布日期 (yyyyMMdd) 的毫秒数；空或不是该格式时为 0 */
    public static long parseNewsDate(String text) {
        if (text == null)
            return 0;
        try {
            // Text that cannot be parsed, the empty string included, ends in ParseException and
            // gives 0.
            return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** 解析开始时间 yyyy-MM-dd HH:mm[:ss]，空时返回 null */
    public static Date parseStartDate(String text) throws ParseException {
        return parseDateTime(text);
    }

    /** 解析结束时间 yyyy-MM-dd HH:mm[:ss]，空时返回 null */
    public static Date parseEndDate(String text) throws ParseException {
        return parseDateTime(text);
    }

    private static Date parseDateTime(String text) throws ParseException {
        if (text == null || text.trim().length() == 0)
            return null;
        // After 'T' and '/' are normalised, the pattern is picked by length. 19 characters take
        // the seconds pattern, 16 the minute pattern and 10 the date-only one. Unparseable text
        // throws ParseException to the caller.
        String value = text.trim().replace('T', ' ').replace('/', '-');
        String pattern = value.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : value.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(value);
    }
}
