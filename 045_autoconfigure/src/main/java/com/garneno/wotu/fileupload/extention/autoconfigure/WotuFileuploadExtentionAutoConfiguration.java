/*
 * Registers the startup listener that extends Feign's multipart encoding. This happens only in web
 * applications that have Feign auto-configuration on the classpath, and is ordered after that
 * auto-configuration.
 */
package com.garneno.wotu.fileupload.extention.autoconfigure;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.cloud.openfeign.FeignAutoConfiguration;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * web 应用启动后，为 feign 的 multipart 编码器注册自定义的文件写入器
 */
@ConditionalOnWebApplication
@ConditionalOnClass(FeignAutoConfiguration.class)
@AutoConfigureAfter(FeignAutoConfiguration.class)
@Configuration
public class WotuFileuploadExtentionAutoConfiguration {

    @Bean
    public ApplicationListener<ApplicationStartedEvent> customMultipartFileWriter(){
        // The listener class is package-private, so it is exposed here only through its
        // ApplicationListener type, and Spring calls it on ApplicationStartedEvent.
        return new CustomMultipartFileWriter();
    }
}
