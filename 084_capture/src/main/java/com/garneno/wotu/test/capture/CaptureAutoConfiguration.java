/*
 * Wires the capture feature into a Spring Boot app, but only when the enable property under the
 * capture prefix is exactly "true". It builds one WebSocket handler and hands that same instance
 * to the servlet filter, which reports each HTTP exchange, and to the WebSocket configurer, which
 * accepts the listening clients.
 */
package com.garneno.wotu.test.capture;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.config.annotation.EnableWebSocket;

@Configuration
@EnableConfigurationProperties(CaptureProperties.class)
@ConditionalOnClass(CaptureProperties.class)
@ConditionalOnProperty(name = CaptureProperties.PREFIX + ".enable", havingValue = "true")
@EnableWebSocket
public class CaptureAutoConfiguration {

    @Autowired
    private CaptureProperties captureProperties;

    /**
     * handler
     */
    @Bean
    public CaptureWebSocketHandler handler() {
        return new CaptureWebSocketHandler();
    }

    /**
     * CaptureFilter
     */
    @Bean
    public CaptureFilter captureFilter() {
        // Calling handler() here and in webSocketConfiguration() returns the same singleton in a
        // full @Configuration class, so the filter counts and sends to exactly the clients the
        // WebSocket endpoint registers.
        return new CaptureFilter(captureProperties, handler());
    }

    /**
     * Registers the capture filter for all URLs.
     */
    @Bean
    public FilterRegistrationBean<CaptureFilter> filterRegistration1() {
        FilterRegistrationBean<CaptureFilter> registration = new FilterRegistrationBean<>();
        registration.setFilter(captureFilter());
        registration.addUrlPatterns("/*");
        registration.setName("CaptureFilter");
        registration.setOrder(1);
        return registration;
    }

    /**
     * webSocketConfiguration
     */
    @Bean
    public CaptureWebSocketConfiguration webSocketConfiguration() {
        return new CaptureWebSocketConfiguration(handler(), captureProperties);
    }
}
