/*
 * Registers a DingService bean built from the bound DingProperties, unless the application already
 * defines its own DingService bean.
 */
package com.garneno.wotu.middleware.ding;

import com.garneno.wotu.middleware.ding.service.DingServiceImpl;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Ding自动装配
 */
@Configuration
@EnableConfigurationProperties(DingProperties.class)
public class DingAutoConfiguration{

    @Bean
    @ConditionalOnMissingBean
    public DingService weChatService(DingProperties properties){
        DingService service = new DingServiceImpl(properties);
        return service;
    }


}
