package com.garneno.wotu.util.extension;

/**
 * <p>
 * 字符串工具类
 * </p>
 * A null input gives null (or {@code true} for the null checks) instead of throwing.
 */
public final class Strings {

    private Strings() {
    }

    /**
     * 是否为 null 或空字符串
     */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * 是否为 null、空字符串或只含空白字符
     * <p>
     * Whitespace is as defined by {@link Character#isWhitespace(char)}.
     */
    public static boolean isNullOrWhiteSpace(String value) {
        if (value == null) {
            return true;
        }
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isWhitespace(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 左侧补齐到指定长度
     * <p>
     * Prepends {@code paddingChar} until the text is {@code totalWidth} characters long, e.g.
     * {@code padLeft("942", 5, '0')} gives "00942". A text already that long or longer is
     * returned unchanged.
     */
    public static String padLeft(String value, int totalWidth, char paddingChar) {
        if (value == null) {
            return null;
        }
        int count = totalWidth - value.length();
        if (count <= 0) {
            return value;
        }
        StringBuilder sb = new StringBuilder(totalWidth);
        for (int i = 0; i < count; i++) {
            sb.append(paddingChar);
        }
        return sb.append(value).toString();
    }

    /**
     * 从起始位置截取指定长度
     * <p>
     * The third argument is a length, not an end index: {@code substring(s, 0, 2000)} keeps the
     * first 2000 characters. The range is clipped to the text, so a length past its end keeps the
     * rest of the text, and a start past its end gives "".
     */
    public static String substring(String value, int startIndex, int length) {
        if (value == null) {
            return null;
        }
        int start = Math.min(Math.max(startIndex, 0), value.length());
        int end = (int) Math.min((long) start + Math.max(length, 0), value.length());
        return value.substring(start, end);
    }

    /**
     * 去掉首尾的指定字符
     * <p>
     * Removes every leading and trailing occurrence of {@code trimChar}, e.g.
     * {@code trim("\"ok\"", '"')} gives "ok". Occurrences inside the text are kept.
     */
    public static String trim(String value, char trimChar) {
        if (value == null) {
            return null;
        }
        int start = 0;
        int end = value.length();
        while (start < end && value.charAt(start) == trimChar) {
            start++;
        }
        while (end > start && value.charAt(end - 1) == trimChar) {
            end--;
        }
        return value.substring(start, end);
    }
}
