/*
 * Holds the WebSocket client settings that Spring Boot binds from the wotu.wsclient properties;
 * Lombok generates the getters, setters, equals, hashCode and toString.
 */
package com.garneno.wotu.wsclient.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * WebSocket 客户端配置
 */
@Data
@ConfigurationProperties(prefix = "wotu.wsclient")
public class WotuWsClientProperties {
    /**
     * 服务地址，如 ws://host:port/
     */
    private String url;
    private String token;
    /**
     * 连接所在分组
     */
    private String namespace;
    /**
     * 订阅的分组，逗号分隔
     */
    private String subGroups;
}
