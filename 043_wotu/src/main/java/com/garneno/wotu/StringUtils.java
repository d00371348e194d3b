package com.garneno.wotu;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * String checks and joining.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** True for null, empty, or whitespace only. */
    public static boolean isBlank(CharSequence cs) {
        if (cs == null) {
            return true;
        }
        for (int i = 0; i < cs.length(); i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }

    /** True if at least one value is not blank; false for no values. */
    public static boolean isAnyNotBlank(CharSequence... values) {
        if (values == null) {
            return false;
        }
        for (CharSequence value : values) {
            if (isNotBlank(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for null and for an empty value: a zero-length char sequence, an empty collection,
     * map, array or {@link JsonWapper}. Whitespace is not empty. Any other object counts as
     * empty when its {@code toString()} is empty.
     */
    public static boolean isNullOrEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        }
        if (value instanceof JsonWapper) {
            return ((JsonWapper) value).isEmpty();
        }
        return value.toString().isEmpty();
    }

    /**
     * Joins the elements' string forms with the separator; null elements become empty strings.
     * A null iterable gives an empty string.
     */
    public static String join(Iterable<?> iterable, String separator) {
        if (iterable == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Iterator<?> it = iterable.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            if (item != null) {
                sb.append(item);
            }
            if (it.hasNext() && separator != null) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }
}
