package com.garneno.wotu.security.exception;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;

/**
 * Answers 403 with {code, message} when an authenticated user lacks the right to a request.
 */
public class JwtAccessDeniedHandler implements AccessDeniedHandler {

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response, AccessDeniedException e) throws IOException {
        JwtAuthenticationEntryPoint.write(response, HttpServletResponse.SC_FORBIDDEN, e.getMessage());
    }
}
