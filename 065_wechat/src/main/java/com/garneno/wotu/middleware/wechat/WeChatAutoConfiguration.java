/*
 * Registers a WeChatService bean built from the settings bound under the "wechat" prefix, unless
 * the application context already holds a WeChatService bean of its own.
 */
package com.garneno.wotu.middleware.wechat;

import com.garneno.wotu.middleware.wechat.service.WeChatServiceImpl;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(WeChatProperties.class)
public class WeChatAutoConfiguration {
    @Bean
    @ConditionalOnMissingBean
    public WeChatService weChatService(WeChatProperties properties) {
        WeChatService service = new WeChatServiceImpl(properties);
        return service;
    }
}
