/*
 * Hook letting an application change HttpSecurity before the chain is built.
 */
package com.garneno.wotu.security.config;

import org.springframework.security.config.annotation.web.builders.HttpSecurity;

public interface WotuHttpSecurityConfig {
    void configHttpSecurity(HttpSecurity httpSecurity);
}
