package com.garneno.wotu.file.upload.Huawei;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Settings under "huaweicloud": obs is the primary client and bucket; obs2 and obs3 are optional.
 */
@Data
@ConfigurationProperties(prefix = "huaweicloud")
public class HuaweicloudProperties {
    private ObsProperties obs;
    private ObsProperties obs2;
    private ObsProperties obs3;
}
