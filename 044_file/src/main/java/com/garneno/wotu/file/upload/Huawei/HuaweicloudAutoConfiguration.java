/*
 * Only when the huaweicloud.obs.endPoint property is set, scans the Huawei package, binds
 * HuaweicloudProperties and creates the cloud service, the OBS invoke service and the upload
 * servlet.
 */
package com.garneno.wotu.file.upload.Huawei;

import com.garneno.wotu.file.upload.UploadServlet;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(name = "huaweicloud.obs.endPoint")
@ComponentScan(value = { "com.garneno.wotu.file.upload.Huawei"})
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
    
    // Built as a Spring bean so its @Value field is injected before the registration below uses
    // it.
    @Bean
    public UploadServlet uploadServlet() {
        return new UploadServlet();
    }

    @Bean
    public ServletRegistrationBean<UploadServlet> uploadServletRegistration(UploadServlet uploadServlet) {
        // Maps the servlet to this single path, beside the controller's /huawei/file/upload
        // endpoint.
        return new ServletRegistrationBean<>(uploadServlet, "/huawei/file/servlet/upload");
    }
}
