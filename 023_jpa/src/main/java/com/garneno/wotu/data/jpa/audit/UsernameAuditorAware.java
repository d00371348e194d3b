/*
 * Gives Spring Data auditing the current user's name, taken from the Principal of the servlet
 * request bound to the current thread.
 */
package com.garneno.wotu.data.jpa.audit;

import java.security.Principal;
import java.util.Optional;

import org.springframework.data.domain.AuditorAware;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 当前登录用户名：取自当前请求的 Principal，请求之外或未登录时为空
 */
public class UsernameAuditorAware implements AuditorAware<String> {

    @Override
    public Optional<String> getCurrentAuditor() {
        // Outside a servlet request, such as in a background thread, there is no auditor.
        if (!(RequestContextHolder.getRequestAttributes() instanceof ServletRequestAttributes)) {
            return Optional.empty();
        }
        Principal principal = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest().getUserPrincipal();
        // Empty when the request has no authenticated principal.
        return Optional.ofNullable(principal).map(Principal::getName);
    }
}
