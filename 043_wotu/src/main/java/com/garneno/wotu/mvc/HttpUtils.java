package com.garneno.wotu.mvc;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * <p>
 * Http 请求/响应工具类
 * </p>
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    /**
     * 获取当前请求的响应对象
     * <p>
     * Read from the request attributes Spring binds to the current thread. Returns null outside a
     * servlet request, or when the bound attributes carry no response.
     */
    public static HttpServletResponse currentResponse() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (attributes instanceof ServletRequestAttributes) {
            return ((ServletRequestAttributes) attributes).getResponse();
        }
        return null;
    }

    /**
     * 将文本写入响应
     * <p>
     * Sets the content type, then writes and flushes the text through the response writer. When
     * the content type names no charset, UTF-8 is used. A null text writes nothing. Calling it
     * twice on one response appends the second text to the first.
     */
    public static void writeToResponse(HttpServletResponse resp, String contentType, String content) throws IOException {
        if (contentType != null) {
            resp.setContentType(contentType);
        }
        if (contentType == null || !contentType.toLowerCase().contains("charset")) {
            resp.setCharacterEncoding(StandardCharsets.UTF_8.name());
        }
        PrintWriter writer = resp.getWriter();
        if (content != null) {
            writer.write(content);
        }
        writer.flush();
    }
}
