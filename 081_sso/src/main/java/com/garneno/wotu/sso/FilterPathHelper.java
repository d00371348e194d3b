/*
 * Tells whether a request path matches any pattern in a list, using one matcher that every call
 * shares.
 */
package com.garneno.wotu.sso;

import java.util.List;

import org.springframework.util.AntPathMatcher;

/**
 * Matches request paths against Ant-style patterns (e.g. /static/**).
 */
public class FilterPathHelper {

    private static final AntPathMatcher MATCHER = new AntPathMatcher();

    public static boolean checkWhiteList(List<String> patterns, String path) {
        // A null or empty list matches nothing and gives false.
        return patterns != null && patterns.stream().anyMatch(p -> MATCHER.match(p, path));
    }
}
