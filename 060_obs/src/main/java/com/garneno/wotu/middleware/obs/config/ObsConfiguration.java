/*
 * Holds one shared constant, the base URL of a custom OBS domain.
 */
package com.garneno.wotu.middleware.obs.config;

public class ObsConfiguration {
    // 自定义域名
    public static final String CUSTOM_DOMAIN = "https://obs.vendor.example";

}
