/*
 * Copies the whole request body into memory when constructed and serves it from that copy, so
 * filters and handlers can each read it from the start; getBodyString decodes it as UTF-8.
 */
package com.garneno.wotu.test.capture;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.util.StreamUtils;

/**
 * Reads the request body once and serves it again to everyone downstream.
 */
public class RequestWrapper extends HttpServletRequestWrapper {

    private final byte[] body;

    public RequestWrapper(HttpServletRequest request) throws IOException {
        super(request);
        // Form parameters are read before the body stream is drained.
        request.getParameterMap();
        this.body = StreamUtils.copyToByteArray(request.getInputStream());
    }

    public String getBodyString() {
        return new String(body, StandardCharsets.UTF_8);
    }

    @Override
    public ServletInputStream getInputStream() {
        // Each call wraps a new stream over the same bytes, so a second reader starts at the first
        // byte, not at the end.
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        return new ServletInputStream() {
            @Override
            public boolean isFinished() {
                // This is true once every byte has been read; read then returns -1.
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                // Non-blocking reads are not supported, so async servlet readers cannot use this
                // stream.
                throw new UnsupportedOperationException();
            }

            @Override
            public int read() {
                return in.read();
            }
        };
    }

    @Override
    public BufferedReader getReader() {
        // Always decodes as UTF-8, whatever encoding the request declares.
        return new BufferedReader(new InputStreamReader(getInputStream(), StandardCharsets.UTF_8));
    }
}
