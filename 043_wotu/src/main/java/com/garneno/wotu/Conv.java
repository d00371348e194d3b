package com.garneno.wotu;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;

/**
 * Lenient conversions of loosely typed values (map entries, JDBC results, parsed JSON).
 * Strings are trimmed before parsing; a value that cannot be converted gives the default.
 */
public final class Conv {

    static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final String[] DATE_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss.SSS", DATE_TIME_PATTERN, "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMddHHmmss", "yyyyMMdd"};

    private Conv() {
    }

    /** Null-safe string: null gives "", anything else {@link #asString(Object)}. */
    public static String NS(Object value) {
        String s = asString(value);
        return s == null ? "" : s;
    }

    /** Null-safe int: null or an unconvertible value gives 0. */
    public static int NI(Object value) {
        return asInteger(value, 0);
    }

    /**
     * The value as text: null stays null, dates use "yyyy-MM-dd HH:mm:ss", BigDecimal is written
     * without an exponent, anything else uses {@code toString()}.
     */
    public static String asString(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof Date) {
            return new SimpleDateFormat(DATE_TIME_PATTERN).format((Date) value);
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value.toString();
    }

    /** {@link #asInteger(Object, Integer)} with default 0. */
    public static Integer asInteger(Object value) {
        return asInteger(value, 0);
    }

    /**
     * Numbers are truncated to int, booleans give 1 or 0, text such as "12" or "12.0" is parsed.
     * Null, blank or unparseable values give {@code defaultValue}.
     */
    public static Integer asInteger(Object value, Integer defaultValue) {
        BigDecimal n = asDecimal(value);
        return n == null ? defaultValue : Integer.valueOf(n.intValue());
    }

    /** {@link #asLong(Object, Long)} with default 0. */
    public static Long asLong(Object value) {
        return asLong(value, 0L);
    }

    /**
     * Numbers are truncated to long, dates give epoch milliseconds, booleans give 1 or 0, text is
     * parsed. Null, blank or unparseable values give {@code defaultValue}.
     */
    public static Long asLong(Object value, Long defaultValue) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        BigDecimal n = asDecimal(value);
        return n == null ? defaultValue : Long.valueOf(n.longValue());
    }

    /**
     * True for Boolean.TRUE, non-zero numbers and the texts "true", "1", "y", "yes" and "on"
     * (any case); false for everything else, null included.
     */
    public static boolean asBoolean(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String s = value.toString().trim().toLowerCase();
        return "true".equals(s) || "1".equals(s) || "y".equals(s) || "yes".equals(s) || "on".equals(s);
    }

    /**
     * Dates and calendars, java.time values (in the system zone), numbers as epoch milliseconds,
     * and text in the common "yyyy-MM-dd[ HH:mm[:ss[.SSS]]]", ISO, "yyyy/MM/dd" or compact forms.
     * Null or unparseable values give null.
     */
    public static Date asDate(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Calendar) {
            return ((Calendar) value).getTime();
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        if (value instanceof Instant) {
            return Date.from((Instant) value);
        }
        if (value instanceof LocalDateTime) {
            return Date.from(((LocalDateTime) value).atZone(ZoneId.systemDefault()).toInstant());
        }
        if (value instanceof LocalDate) {
            return Date.from(((LocalDate) value).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        if (value instanceof ZonedDateTime) {
            return Date.from(((ZonedDateTime) value).toInstant());
        }
        if (value instanceof OffsetDateTime) {
            return Date.from(((OffsetDateTime) value).toInstant());
        }
        String s = value.toString().trim();
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(s, position);
            if (date != null && position.getIndex() == s.length()) {
                return date;
            }
        }
        return null;
    }

    private static BigDecimal asDecimal(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (value instanceof Double || value instanceof Float) {
                double d = n.doubleValue();
                return Double.isNaN(d) || Double.isInfinite(d) ? null : BigDecimal.valueOf(d);
            }
            return new BigDecimal(n.toString());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String s = value.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
