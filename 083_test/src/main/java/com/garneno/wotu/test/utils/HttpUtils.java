/*
 * Runs blocking HTTP calls through one shared OkHttpClient. get, post and postRaw each build a
 * request from a URL, headers and parameters, and execute sends it, then copies the status, body,
 * headers and cookies into an HttpResponse before the response closes. An I/O failure is rethrown
 * as UncheckedIOException, while an error status is returned like any other.
 */
package com.garneno.wotu.test.utils;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 测试步骤用的 HTTP 请求
 */
public class HttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static HttpResponse get(String url, Map<String, ?> headers, Map<String, ?> params) {
        HttpUrl.Builder b = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            // Parameters are appended to the query and encoded by OkHttp; a null value adds the
            // name without "=", so {a=1, b=null} gives ?a=1&b.
            params.forEach((k, v) -> b.addQueryParameter(k, v == null ? null : String.valueOf(v)));
        }
        return execute(request(b.build().toString(), headers).get().build());
    }

    public static HttpResponse post(String url, Map<String, ?> headers, Map<String, ?> params) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            // Sent as a form body; a null value becomes an empty field.
            params.forEach((k, v) -> body.add(k, v == null ? "" : String.valueOf(v)));
        }
        return execute(request(url, headers).post(body.build()).build());
    }

    public static HttpResponse postRaw(String url, Map<String, ?> headers, String data) {
        // The Content-Type header picks the body's media type, defaulting to application/json; the
        // header itself is still sent as given.
        Object type = headers == null ? null : headers.get("Content-Type");
        MediaType mediaType = MediaType.parse(type == null ? "application/json" : String.valueOf(type));
        return execute(request(url, headers).post(RequestBody.create(data, mediaType)).build());
    }

    private static Request.Builder request(String url, Map<String, ?> headers) {
        Request.Builder b = new Request.Builder().url(url);
        if (headers != null) {
            // header replaces any earlier value under the same name, and each value is turned into
            // text with String.valueOf.
            headers.forEach((k, v) -> b.header(k, String.valueOf(v)));
        }
        return b;
    }

    private static HttpResponse execute(Request request) {
        try (Response r = CLIENT.newCall(request).execute()) {
            Map<String, String> headers = new LinkedHashMap<>();
            // For a name sent more than once, header keeps only the last value.
            r.headers().names().forEach(n -> headers.put(n, r.header(n)));
            Map<String, String> cookies = new LinkedHashMap<>();
            for (String c : r.headers("Set-Cookie")) {
                // Only the name=value part before the first ";" is kept, so "SID=abc; Path=/"
                // gives SID=abc; an entry with no name before "=" is skipped.
                String pair = c.split(";", 2)[0];
                int i = pair.indexOf('=');
                if (i > 0) {
                    cookies.put(pair.substring(0, i).trim(), pair.substring(i + 1).trim());
                }
            }
            // The body is read inside the try, so it is consumed before the response closes.
            return new HttpResponse(r.code(), r.body() == null ? "" : r.body().string(), headers, cookies);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
