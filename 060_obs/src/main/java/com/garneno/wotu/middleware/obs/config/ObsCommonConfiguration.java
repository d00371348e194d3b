/*
 * Holds the obsType value bound from the obsconfig property prefix; ObjectStorageServiceImpl reads
 * it first when choosing a storage provider, and falls back to other sources only when it is null
 * or empty.
 */
package com.garneno.wotu.middleware.obs.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 可自定义obs类型,来动态切换obs数据桶
 */
@ConfigurationProperties(prefix = "obsconfig")
@Component
public class ObsCommonConfiguration {

    public static final String CUSTOM_DOMAIN = "https://obs.storage-host.example";

    private String obsType;

    public String getObsType() {
        return obsType;
    }

    public void setObsType(String obsType) {
        this.obsType = obsType;
    }
}
