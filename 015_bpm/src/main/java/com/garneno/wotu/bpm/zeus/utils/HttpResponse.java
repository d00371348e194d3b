package com.garneno.wotu.bpm.zeus.utils;

/**
 * Status and body of an HTTP answer; status 0 when no answer came, the body then holds the error.
 */
public class HttpResponse {
    private final int status;
    private final String body;

    public HttpResponse(int status, String body) {
        this.status = status;
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }
}
