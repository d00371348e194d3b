/*
 * Holds the status, body, headers and cookies of a finished HTTP call.
 */
package com.garneno.wotu.test.utils;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.Map;

/**
 * 一次 HTTP 请求的结果
 */
@Getter
@AllArgsConstructor
public class HttpResponse {
    private final int statusCode;
    private final String body;
    private final Map<String, String> headers;
    private final Map<String, String> cookies;

    /**
     * Scans the headers ignoring case, so "content-type" finds "Content-Type"; returns null when
     * no name matches.
     */
    public String getReponseHeader(String name) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }
}
