package com.garneno.wotu.middleware.ding;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 钉钉配置
 */
@ConfigurationProperties(prefix = "ding")
public class DingProperties {
    /**
     * 钉钉开放平台的url. Paths such as "gettoken" are appended directly, so it must end with a
     * slash.
     */
    private String url;

    /**
     * 应用appkey
     */
    private String appkey;

    /**
     * 应用appsecret
     */
    private String appsecret;

    public String getUrl() {
        return url;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getAppsecret() {
        return appsecret;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setAppkey(final String appkey) {
        this.appkey = appkey;
    }

    public void setAppsecret(final String appsecret) {
        this.appsecret = appsecret;
    }
}
