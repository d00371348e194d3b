/*
 * Registers Huawei Cloud OBS support only when the huaweicloud.obs.endPoint property is set,
 * binding HuaweicloudProperties and scanning the Huawei package for more components.
 */
package com.garneno.wotu.file.upload;

import com.garneno.wotu.file.upload.Huawei.HuaweicloudProperties;
import com.garneno.wotu.file.upload.Huawei.HuaweicloudService;
import com.garneno.wotu.file.upload.Huawei.IObsInvokeService;
import com.garneno.wotu.file.upload.Huawei.ObsInvokeService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(name = "huaweicloud.obs.endPoint")
@ComponentScan({"com.garneno.wotu.file.upload.Huawei"})
@EnableConfigurationProperties(HuaweicloudProperties.class)
public class HuaweicloudAutoConfiguration {
    @Bean
    public HuaweicloudService getHuaweicloudService() {
        return new HuaweicloudService();
    }

    @Bean
    public IObsInvokeService getObsInvokeService() {
        return new ObsInvokeService();
    }
}
