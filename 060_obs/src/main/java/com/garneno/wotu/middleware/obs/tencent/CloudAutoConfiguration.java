/*
 * Enables binding of CloudProperties and registers an IObsInvokeService bean named "tencentObs",
 * but only when the property tencentcloud.obs.accessKey is present. That bean then becomes one
 * entry in the provider list that ObjectStorageServiceImpl scans.
 */
package com.garneno.wotu.middleware.obs.tencent;

import com.garneno.wotu.file.upload.Huawei.IObsInvokeService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
//设置Properties的装载
@EnableConfigurationProperties({CloudProperties.class})
public class CloudAutoConfiguration {

    // Without the accessKey property this bean is absent, so a "tencent" type would fail the
    // provider lookup.
    @Bean(value = "tencentObs")
    @ConditionalOnProperty(name = "tencentcloud.obs.accessKey")
    public IObsInvokeService getObsInvokeServiceForTencent() {
        return new ObsInvokeService();
    }
}
