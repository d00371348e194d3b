package com.garneno.wotu;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Component;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP calls through one shared {@link OkHttpClient} (connect timeout 10 s, read and write
 * timeouts 60 s). The String-returning methods give the response body whatever the status code
 * and rethrow I/O failures as {@link UncheckedIOException}.
 */
@Component
public class OkHttpService {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /** The client all calls of this service use. */
    public final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /** GETs the URL and returns the response body. */
    public String getStr(String url) {
        return executeReturnStr(okHttpClient, new Request.Builder().url(url).get().build());
    }

    /** POSTs the JSON text as application/json and returns the response body. */
    public String postStr(String url, String json) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build();
        return executeReturnStr(okHttpClient, request);
    }

    /**
     * POSTs the parameters as an application/x-www-form-urlencoded body; null values are sent
     * as empty strings. The caller must close the returned response.
     */
    public Response postFormRequest(String url, Map<String, ?> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            params.forEach((k, v) -> form.add(k, v == null ? "" : v.toString()));
        }
        return okHttpClient.newCall(new Request.Builder().url(url).post(form.build()).build()).execute();
    }

    /**
     * Builds a POST request. Headers with null values are skipped. The parameters join the body
     * when it is a form body (a null body counts as an empty form); with any other body they are
     * added to the URL's query string.
     */
    public Request createPostRequest(String url, Map<String, String> headers, Map<String, String> params,
                                     RequestBody body) {
        RequestBody requestBody = body == null ? new FormBody.Builder().build() : body;
        HttpUrl httpUrl = HttpUrl.get(url);
        if (params != null && !params.isEmpty()) {
            if (requestBody instanceof FormBody) {
                FormBody original = (FormBody) requestBody;
                FormBody.Builder form = new FormBody.Builder();
                for (int i = 0; i < original.size(); i++) {
                    form.addEncoded(original.encodedName(i), original.encodedValue(i));
                }
                params.forEach((k, v) -> form.add(k, v == null ? "" : v));
                requestBody = form.build();
            } else {
                HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
                params.forEach(urlBuilder::addQueryParameter);
                httpUrl = urlBuilder.build();
            }
        }
        Request.Builder builder = new Request.Builder().url(httpUrl).post(requestBody);
        if (headers != null) {
            headers.forEach((k, v) -> {
                if (k != null && v != null) {
                    builder.addHeader(k, v);
                }
            });
        }
        return builder.build();
    }

    /** Executes the request with the given client and returns the response body ("" if none). */
    public String executeReturnStr(OkHttpClient client, Request request) {
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            return body == null ? "" : body.string();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
