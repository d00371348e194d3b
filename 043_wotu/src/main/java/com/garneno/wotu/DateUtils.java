package com.garneno.wotu;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic on {@link Date} values in the system time zone.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /** The current date and time. */
    public static Date sysdate() {
        return new Date();
    }

    /** Today at 00:00:00.000. */
    public static Date today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** A new date {@code days} days after {@code date}; negative values go back. */
    public static Date addDays(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    /** A new date {@code minutes} minutes after {@code date}; negative values go back. */
    public static Date addMinutes(Date date, int minutes) {
        return add(date, Calendar.MINUTE, minutes);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(field, amount);
        return c.getTime();
    }
}
