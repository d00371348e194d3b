package com.garneno.wotu;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Static access to an {@link OkHttpService} for code outside Spring.
 */
public final class OkHttpUtils {

    private static final OkHttpService INNER = new OkHttpService();

    private OkHttpUtils() {
    }

    /** The shared service instance, for {@code getStr} and {@code postStr}. */
    public static OkHttpService getInner() {
        return INNER;
    }

    /** See {@link OkHttpService#createPostRequest}. */
    public static Request createPostRequest(String url, Map<String, String> headers, Map<String, String> params,
                                            RequestBody body) {
        return INNER.createPostRequest(url, headers, params, body);
    }

    /** See {@link OkHttpService#executeReturnStr}. */
    public static String executeReturnStr(OkHttpClient client, Request request) {
        return INNER.executeReturnStr(client, request);
    }
}
