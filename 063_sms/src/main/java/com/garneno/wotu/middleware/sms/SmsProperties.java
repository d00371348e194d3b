/*
 * Spring Boot binds properties under the sms prefix into these settings, which hold the chosen
 * provider and that provider's own nested settings.
 */
package com.garneno.wotu.middleware.sms;

import com.garneno.wotu.middleware.sms.provider.huaweicloud.HuaweiCloudProperties;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "sms")
public class SmsProperties {
    /**
     * Defaults to HuaweiCloud when no provider is configured.
     */
    private ProviderType provider = ProviderType.HuaweiCloud;

    /**
     * Stays null until the binder supplies nested huaweiCloud settings through the setter; nothing
     * here checks it against provider.
     */
    private HuaweiCloudProperties huaweiCloud;

    public ProviderType getProvider() {
        return provider;
    }

    public HuaweiCloudProperties getHuaweiCloud() {
        return huaweiCloud;
    }

    public void setProvider(final ProviderType provider) {
        this.provider = provider;
    }

    public void setHuaweiCloud(final HuaweiCloudProperties huaweiCloud) {
        this.huaweiCloud = huaweiCloud;
    }
}
