package com.garneno.wotu.util.extension;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * <p>
 * 日期工具类
 * </p>
 * Dates are read and written in the system time zone.
 */
public final class DateUtil {

    /**
     * Formats tried by {@link #formatStringToDate(String)}, longest first, so a date with a time
     * is never cut down to its date part.
     */
    private static final String[] PARSE_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss.SSS",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss",
            "yyyy/MM/dd HH:mm",
            "yyyy/MM/dd",
            "yyyyMMddHHmmss",
            "yyyyMMdd",
            // Date.toString(), for a value that was a Date before it was turned into text
            "EEE MMM dd HH:mm:ss zzz yyyy"
    };

    private DateUtil() {
    }

    /**
     * 日期转字符串
     * <p>
     * {@code pattern} follows {@link SimpleDateFormat}, e.g. "yyyyMMdd". A null date gives null.
     */
    public static String formatDateToString(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 字符串转日期
     * <p>
     * Accepts "yyyy-MM-dd", "yyyy-MM-dd HH:mm[:ss[.SSS]]", the ISO form with 'T' (with or without
     * an offset such as "Z" or "+08:00"), the same with '/' separators, "yyyyMMdd",
     * "yyyyMMddHHmmss" and the text of {@link Date#toString()}. Surrounding whitespace is ignored
     * and the whole text must match; a missing time is 00:00:00. A null or blank text gives null.
     *
     * @throws IllegalArgumentException if the text matches none of the formats or is not a real
     *                                  date, such as "2023-02-30"
     */
    public static Date formatStringToDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String value = text.trim();
        for (String pattern : PARSE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(value, position);
            if (date != null && position.getIndex() == value.length()) {
                return date;
            }
        }
        throw new IllegalArgumentException("无法识别的日期格式: " + text);
    }

    /**
     * 最小日期
     * <p>
     * 0001-01-01 00:00:00.000, the earliest date, for use as an open lower bound of a time range.
     * Each call returns a new instance.
     */
    public static Date min() {
        Calendar calendar = new GregorianCalendar(1, Calendar.JANUARY, 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
