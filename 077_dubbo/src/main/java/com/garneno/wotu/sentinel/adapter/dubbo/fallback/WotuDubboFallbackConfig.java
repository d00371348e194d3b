package com.garneno.wotu.sentinel.adapter.dubbo.fallback;

import com.alibaba.csp.sentinel.adapter.dubbo.fallback.DubboFallbackRegistry;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Configuration;

/**
 * Installs WotuBlockDubboFallback as the answer of Sentinel's Dubbo filters to a blocked call, on
 * the provider and the consumer side.
 */
@Configuration
public class WotuDubboFallbackConfig {

    @PostConstruct
    public void register() {
        DubboFallback fallback = new WotuBlockDubboFallback();
        DubboFallbackRegistry.setProviderFallback(fallback::handle);
        DubboFallbackRegistry.setConsumerFallback(fallback::handle);
    }
}
