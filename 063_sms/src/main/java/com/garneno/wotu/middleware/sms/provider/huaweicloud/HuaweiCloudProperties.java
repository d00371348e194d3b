package com.garneno.wotu.middleware.sms.provider.huaweicloud;

/**
 * Huawei Cloud SMS settings (sms.huawei-cloud.*): the API address, the application's key and
 * secret, and the sender channel number.
 */
public class HuaweiCloudProperties {
    private String url;
    private String appKey;
    private String appSecret;
    private String sender;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
