/*
 * Hooks OpenTracing into Spring MVC by registering an interceptor that traces handled web requests
 * with the Tracer bean from the context.
 */
package com.garneno.wotu.opentracing;

import io.opentracing.Tracer;
import io.opentracing.contrib.spring.web.interceptor.TracingHandlerInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
public class MVCConfiguration extends WebMvcConfigurerAdapter {
    /**
     * Required injection, so the application context must supply a Tracer bean or startup fails.
     */
    @Autowired
    private Tracer tracer;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // No path patterns are given, so the interceptor covers all mapped requests.
        registry.addInterceptor(new TracingHandlerInterceptor(tracer));
    }
}
