/*
 * Binds the tencentcloud.* properties; the nested obs group, for example
 * tencentcloud.obs.accessKey, maps into ObsProperties.
 */
package com.garneno.wotu.middleware.obs.tencent;

import com.garneno.wotu.middleware.obs.config.ObsProperties;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "tencentcloud")
public class CloudProperties {
    private ObsProperties obs;

    public ObsProperties getObs() {
        return obs;
    }

    public void setObs(ObsProperties obs) {
        this.obs = obs;
    }
}
