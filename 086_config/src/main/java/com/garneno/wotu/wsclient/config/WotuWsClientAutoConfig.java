/*
 * Registers one WotuWsClientBean only when wotu.wsclient.enable equals "true", and binds
 * WotuWsClientProperties so the bean can read its connection settings at startup.
 */
package com.garneno.wotu.wsclient.config;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Tio服务
 *
 */
@Configuration
@EnableConfigurationProperties(WotuWsClientProperties.class)
@ConditionalOnClass({WotuWsClientProperties.class})
@ConditionalOnProperty(name = "wotu.wsclient.enable" ,havingValue = "true")
public class WotuWsClientAutoConfig {

    /**
     * WebSocket 客户端
     */
    @Bean
    public WotuWsClientBean wotuWsClientBean(){
        // Spring calls afterPropertiesSet on the returned bean after injection, and that call
        // opens the connection.
        return new WotuWsClientBean();
    }
}
