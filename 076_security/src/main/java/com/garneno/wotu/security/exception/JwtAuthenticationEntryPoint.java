/*
 * Answers a request without valid authentication with a 401 JSON body. Its write helper is shared
 * with JwtAccessDeniedHandler, which uses it for 403.
 */
package com.garneno.wotu.security.exception;

import cn.hutool.json.JSONUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;

/**
 * Answers 401 with {code, message} when a request needs a token it does not carry validly.
 */
public class JwtAuthenticationEntryPoint implements AuthenticationEntryPoint {

    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException e) throws IOException {
        write(response, HttpServletResponse.SC_UNAUTHORIZED, e.getMessage());
    }

    static void write(HttpServletResponse response, int status, String message) throws IOException {
        // A LinkedHashMap keeps code ahead of message in the output, e.g.
        // {"code":401,"message":"..."}.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", status);
        body.put("message", message);
        response.setStatus(status);
        // The content type and charset are set before getWriter, because the writer takes its
        // encoding from the response at the moment it is obtained.
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(JSONUtil.toJsonStr(body));
    }
}
