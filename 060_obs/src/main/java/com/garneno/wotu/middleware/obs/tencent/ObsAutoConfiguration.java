/*
 * Registers an ObsInvokeService from this package as an IObsInvokeService bean and enables
 * CloudProperties binding.
 */
package com.garneno.wotu.middleware.obs.tencent;

import com.garneno.wotu.file.upload.Huawei.IObsInvokeService;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 腾讯自动注入配置
 */
@Configuration
@EnableConfigurationProperties({CloudProperties.class})
public class ObsAutoConfiguration {
    // The explicit name lets injection points select this implementation with a matching
    // qualifier.
    @Bean("tencentObs")
    public IObsInvokeService getObsInvokeServiceForTencent() {
        return new ObsInvokeService();
    }
}
