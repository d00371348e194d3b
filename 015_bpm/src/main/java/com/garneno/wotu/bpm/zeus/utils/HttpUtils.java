package com.garneno.wotu.bpm.zeus.utils;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

/**
 * HTTP GET towards the identity service; headers and query parameters may be null.
 */
public class HttpUtils {

    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    public static HttpResponse get(String url, Map<String, String> headers, Map<String, Object> params) {
        StringBuilder sb = new StringBuilder(url);
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
            }
        }
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(sb.toString())).timeout(Duration.ofSeconds(30)).GET();
        if (headers != null) {
            headers.forEach(builder::header);
        }
        try {
            java.net.http.HttpResponse<String> r = CLIENT.send(builder.build(), java.net.http.HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            return new HttpResponse(r.statusCode(), r.body());
        } catch (IOException e) {
            return new HttpResponse(0, e.toString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new HttpResponse(0, e.toString());
        }
    }
}
