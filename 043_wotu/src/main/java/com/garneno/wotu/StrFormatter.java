package com.garneno.wotu;

/**
 * Fills {@code {}} placeholders in order, as SLF4J does: {@code format("a{}c{}", "b", 1)} gives
 * "abc1". A placeholder preceded by a backslash is kept literally ({@code "\\{}"} gives
 * {@code "{}"}); placeholders beyond the arguments stay as they are, and extra arguments are
 * ignored. With no arguments the pattern is returned unchanged.
 */
public final class StrFormatter {

    private static final String PLACEHOLDER = "{}";

    private StrFormatter() {
    }

    public static String format(String pattern, Object... args) {
        if (pattern == null || args == null || args.length == 0) {
            return pattern;
        }
        StringBuilder sb = new StringBuilder(pattern.length() + 50);
        int from = 0;
        int argIndex = 0;
        int at;
        while ((at = pattern.indexOf(PLACEHOLDER, from)) >= 0) {
            if (at > 0 && pattern.charAt(at - 1) == '\\') {
                sb.append(pattern, from, at - 1).append(PLACEHOLDER);
            } else if (argIndex < args.length) {
                sb.append(pattern, from, at).append(args[argIndex++]);
            } else {
                sb.append(pattern, from, at).append(PLACEHOLDER);
            }
            from = at + PLACEHOLDER.length();
        }
        return sb.append(pattern, from, pattern.length()).toString();
    }
}
