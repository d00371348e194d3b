/*
 * Date helpers: check the yyyy-MM-dd shape of a string, parse a string with a given pattern, and
 * count calendar days between two dates in the system time zone.
 */
package com.garneno.wotu.studio.design.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    public static final String FORMAT_SHORT = "yyyy-MM-dd";

    /**
     * 是否为 yyyy-MM-dd 格式的日期串
     */
    public static boolean isShortDateFormatStr(String str) {
        // Only the digit shape is checked, so 9999-99-99 also passes.
        return str != null && str.matches("\\d{4}-\\d{2}-\\d{2}");
    }

    public static Date parse(String str, String pattern) {
        try {
            // A new formatter is built on every call, and a ParseException is rethrown as
            // IllegalArgumentException.
            return new SimpleDateFormat(pattern).parse(str);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 从 start 到 end 的天数
     */
    public static int daysBetween(Date start, Date end) {
        // Both instants are cut to local dates first, so 23:00 on one day to 01:00 the next counts
        // as 1. The result is negative when end is before start.
        ZoneId zone = ZoneId.systemDefault();
        return (int) ChronoUnit.DAYS.between(start.toInstant().atZone(zone).toLocalDate(), end.toInstant().atZone(zone).toLocalDate());
    }
}
