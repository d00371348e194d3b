/*
 * Holds settings bound from keys under wotu.test.capture: enable gates the whole
 * auto-configuration, wsAddress is the WebSocket path, token must match the handshake query, and
 * ignore lists Ant patterns.
 */
package com.garneno.wotu.test.capture;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * <p>capture properties</p>
 */
@ConfigurationProperties(prefix = CaptureProperties.PREFIX)
@Data
public class CaptureProperties {
    public static final String PREFIX = "wotu.test.capture";
    /**
     * 监控推送使用的ws地址
     */
    private String wsAddress;
    /**
     * 是否启动抓包
     */
    private Boolean enable;
    /**
     * 抓包连接额外的身份验证
     */
    private String token;
    /**
     * ignore url list
     */
    private String[] ignore;

}
