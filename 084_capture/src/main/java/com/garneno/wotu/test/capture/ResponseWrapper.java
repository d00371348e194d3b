/*
 * Puts the output stream and the writer in front of one in-memory buffer, so downstream output
 * from either path ends up in the same bytes. Flushes and content-length settings are kept from
 * reaching the real response, which stays uncommitted until the filter writes the collected data
 * itself.
 */
package com.garneno.wotu.test.capture;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Collects everything written downstream in memory instead of sending it; the filter reads it
 * with getResponseData and writes it back itself.
 */
public class ResponseWrapper extends HttpServletResponseWrapper {

    /**
     * Holds every byte written through the stream or the writer.
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    private ServletOutputStream out;

    private PrintWriter writer;

    public ResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    @Override
    public ServletOutputStream getOutputStream() {
        // The stream is created once and returned on every call, so all writes share the buffer.
        if (out == null) {
            out = new ServletOutputStream() {
                @Override
                public boolean isReady() {
                    return true;
                }

                @Override
                public void setWriteListener(WriteListener writeListener) {
                    throw new UnsupportedOperationException();
                }

                @Override
                public void write(int b) {
                    buffer.write(b);
                }
            };
        }
        return out;
    }

    @Override
    public PrintWriter getWriter() throws UnsupportedEncodingException {
        if (writer == null) {
            // The writer encodes with the response's character encoding, which is ISO-8859-1 by
            // default under the servlet spec, and writes through the same stream.
            writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), getCharacterEncoding()));
        }
        return writer;
    }

    @Override
    public void flushBuffer() {
        // Only pushes the writer's pending characters into the buffer; the real response is not
        // flushed, so it stays uncommitted.
        if (writer != null) {
            writer.flush();
        }
    }

    @Override
    public void setContentLength(int len) {
        // the filter writes the body back itself; its length is set there
    }

    @Override
    public void setContentLengthLong(long len) {
    }

    public String getResponseData(String charset) throws IOException {
        // Flushing first makes text still held in the writer part of the result before it is
        // decoded with the given charset.
        flushBuffer();
        return buffer.toString(charset);
    }
}
