/*
 * Binds the settings under the tencentcloud prefix and holds the nested obs group that the COS
 * upload service reads.
 */
package com.garneno.wotu.file.uploadTencent;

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
