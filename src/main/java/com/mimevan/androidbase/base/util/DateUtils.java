/*
 * Formats and parses dates with fixed patterns, with each call making its own SimpleDateFormat so
 * that no formatter is shared between threads. All but formatUtcMillis use the device's default
 * time zone, and Locale.US keeps the digits ASCII whatever the device language. Parse failures and
 * null text give null rather than an exception, and the day counts build on parseDate and
 * formatDate.
 */
package com.mimevan.androidbase.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date formats of the app and the band protocol.
 */
public class DateUtils {
    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static String formatDate(Date date) {
        return format(DATE, date);
    }

    public static String formatDateTime(Date date) {
        return format(DATE_TIME, date);
    }

    public static String getCurrentDateTime() {
        return formatDateTime(new Date());
    }

    /** The band's time frame: 12 digits, yyMMddHHmmss. */
    public static String formatCompact(Date date) {
        // For example, a time of 09:05:07 makes the output end in 090507.
        return format("yyMMddHHmmss", date);
    }

    public static String formatSlashDate(Date date) {
        return format("yyyy/MM/dd", date);
    }

    public static String formatHourMinute(Date date) {
        return format("HH:mm", date);
    }

    public static String formatHour(Date date) {
        return format("HH", date);
    }

    public static String formatChineseHourMinute(Date date) {
        return format("HH时mm分", date);
    }

    /** Seconds the band counts as UTC, shown as they stand: yyyy-MM-dd HH:mm:ss. */
    public static String formatUtcMillis(long millis) {
        SimpleDateFormat f = new SimpleDateFormat(DATE_TIME, Locale.US);
        // Fixed to UTC so the device zone cannot shift the result; for example, 3600000 ms reads
        // 01:00:00 in its time part.
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** 10 digits yyMMddHHmm to yyyy-MM-dd HH:mm:ss; null when they don't parse. */
    public static String convertShortToDateTime(String shortDate) {
        Date date = parse("yyMMddHHmm", shortDate);
        // Seconds are not in the input, so the result always ends in :00.
        return date == null ? null : formatDateTime(date);
    }

    /** The date plus the minutes, as the band's 10 digits yyMMddHHmm. */
    public static String addMinutes(Date date, int minutes) {
        // For example, 90 minutes adds 5400000 ms; seconds are dropped from the output.
        return format("yyMMddHHmm", new Date(date.getTime() + TimeUnit.MINUTES.toMillis(minutes)));
    }

    public static Date parseDate(String text) {
        return parse(DATE, text);
    }

    public static Date parseDateTime(String text) {
        return parse(DATE_TIME, text);
    }

    public static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    public static Date nextDay(Date date) {
        return addDays(date, 1);
    }

    public static Date previousDay(Date date) {
        return addDays(date, -1);
    }

    public static Date todayPlusDays(int days) {
        return addDays(new Date(), days);
    }

    /** Whole days from one date to a later one; negative when the second is earlier. */
    public static int daysBetweenDates(Date from, Date to) {
        // toDays truncates toward zero: 47 hours gives 1, and minus 47 hours gives -1.
        return (int) TimeUnit.MILLISECONDS.toDays(to.getTime() - from.getTime());
    }

    /** Calendar days from one date to another, their times of day left out. */
    public static int daysBetweenIgnoringTime(Date from, Date to) {
        // Formatting to yyyy-MM-dd and parsing back moves both dates to midnight of their own day.
        long millis = parseDate(formatDate(to)).getTime() - parseDate(formatDate(from)).getTime();
        // Rounding absorbs days of 23 or 25 hours around daylight-saving changes: 23 / 24 rounds
        // to 1.
        return (int) Math.round(millis / (double) TimeUnit.DAYS.toMillis(1));
    }

    public static long minutesBetween(String begin, String end) {
        // Both texts must be in yyyy-MM-dd HH:mm:ss; the minutes are truncated, so 90 seconds
        // count as 1.
        return TimeUnit.MILLISECONDS.toMinutes(parseDateTime(end).getTime() - parseDateTime(begin).getTime());
    }

    /** Full years from one date to another, as an age. */
    public static int yearsBetween(Date from, Date to) {
        Calendar a = Calendar.getInstance();
        a.setTime(from);
        Calendar b = Calendar.getInstance();
        b.setTime(to);
        int years = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        // One year less while the later date's day of year has not reached the earlier's: day 200
        // to day 150 ten years on gives 9.
        if (b.get(Calendar.DAY_OF_YEAR) < a.get(Calendar.DAY_OF_YEAR)) {
            years--;
        }
        return years;
    }
}
