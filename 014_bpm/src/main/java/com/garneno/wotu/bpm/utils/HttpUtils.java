/*
 * Wraps one shared java.net.http client in two blocking calls: a GET with query parameters and a
 * POST of a JSON string. request builds the URL, timeout and headers, and send runs the exchange.
 * send turns either the answer or an I/O failure into HttpResponse, so callers check the status
 * instead of catching exceptions.
 */
package com.garneno.wotu.bpm.utils;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

/**
 * Plain HTTP calls; headers and query parameters may be null.
 */
public class HttpUtils {

    /**
     * One client serves all calls and waits at most 10 seconds to connect; the per-request timeout
     * is set in request.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    public static HttpResponse get(String url, Map<String, String> headers, Map<String, Object> params) {
        return send(request(url, headers, params).GET());
    }

    /**
     * Posts the body as it is, as JSON.
     */
    public static HttpResponse postRaw(String url, Map<String, String> headers, String body) {
        HttpRequest.Builder builder = request(url, headers, null).header("Content-Type", "application/json;charset=UTF-8");
        return send(builder.POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)));
    }

    private static HttpRequest.Builder request(String url, Map<String, String> headers, Map<String, Object> params) {
        StringBuilder sb = new StringBuilder(url);
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // Uses '?' only while the URL has none yet. For example, "a?x=1" with {b: "c d"}
                // becomes "a?x=1&b=c+d", because URLEncoder turns a space into '+'. A null value
                // becomes the text "null".
                sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
            }
        }
        // Exceeding the 30 second response timeout throws HttpTimeoutException, an IOException, so
        // it also ends as status 0.
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(sb.toString())).timeout(Duration.ofSeconds(30));
        if (headers != null) {
            headers.forEach(builder::header);
        }
        return builder;
    }

    private static HttpResponse send(HttpRequest.Builder builder) {
        try {
            java.net.http.HttpResponse<String> r = CLIENT.send(builder.build(), java.net.http.HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            return new HttpResponse(r.statusCode(), r.body());
        } catch (IOException e) {
            return new HttpResponse(0, e.toString());
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the calling thread still sees the interruption.
            Thread.currentThread().interrupt();
            return new HttpResponse(0, e.toString());
        }
    }
}
