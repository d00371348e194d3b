/*
 * Registers the COS upload service only when tencentcloud.obs.endPoint is set, binding
 * CloudProperties and scanning this package. The service is created with new, and Spring then
 * injects its properties field and calls its init and destroy hooks.
 */
package com.garneno.wotu.file.uploadTencent;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(name = "tencentcloud.obs.endPoint")
@ComponentScan("com.garneno.wotu.file.uploadTencent")
@EnableConfigurationProperties(CloudProperties.class)
public class TencentcloudAutoConfiguration {
    @Bean
    public TencentService getTencentService() {
        return new TencentService();
    }

    @Bean
    public TencentcloudAutoConfiguration getTencentcloudService() {
        return new TencentcloudAutoConfiguration();
    }
}
