/*
 * Holds settings that Spring Boot binds from keys under the "wechat" prefix: two base URLs, a corp
 * id and a secret. WeChatServiceImpl appends endpoint paths such as "gettoken", "token" and
 * "message/send" directly to url and mqurl, so each base URL must end with its own path separator.
 */
package com.garneno.wotu.middleware.wechat;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 微信配置
 */
@ConfigurationProperties(prefix = "wechat")
public class WeChatProperties {
    /**
     * 企业微信的url
     */
    private String url;

    /**
     * 企业微信Id
     */
    private String corpid;

    /**
     * 应用secret
     */
    private String secret;

    /**
     * 微信公众号url(用于获取access_token和发送模板消息)
     */
    private String mqurl;

    public String getUrl() {
        return url;
    }

    public String getCorpid() {
        return corpid;
    }

    public String getSecret() {
        return secret;
    }

    /**
     * Used as the base for both the public-account token request and the template send request.
     */
    public String getMqurl() {
        return mqurl;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setCorpid(final String corpid) {
        this.corpid = corpid;
    }

    public void setSecret(final String secret) {
        this.secret = secret;
    }

    public void setMqurl(final String mqurl) {
        this.mqurl = mqurl;
    }
}
