package com.garneno.wotu.sso;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Puts AuthFilter in front of every request of the program.
 */
@Configuration
public class SsoFilterConfig {

    @Bean
    public FilterRegistrationBean<AuthFilter> authFilter(SsoProperties properties) {
        return new FilterRegistrationBean<>(new AuthFilter(properties));
    }
}
