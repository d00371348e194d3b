package com.garneno.wotu.studio.design.utils;

/**
 * Null-tolerant check, true for null or a zero-length string.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
