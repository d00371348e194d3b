/*
 * Registers an EsManager and an EsServiceHolder as Spring beans and binds EsProperties, only when
 * jzt.es.enableEsManager is true.
 */
package com.garneno.wotu.ex.es;

import com.garneno.wotu.ex.es.config.EsProperties;
import com.garneno.wotu.ex.es.manage.EsManager;
import com.garneno.wotu.ex.es.manage.EsServiceHolder;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * A missing property counts as false, so nothing here loads unless the flag is set.
 */
@Configuration
@ConditionalOnProperty(name="enableEsManager",prefix="jzt.es",havingValue = "true", matchIfMissing = false)
@EnableConfigurationProperties({EsProperties.class})
public class WotuExEsAutoConfiguration {

    // Each bean is a singleton by default, so every injection point shares one instance.
    @Bean
    public EsManager esManager(){
        return new EsManager();
    }

    @Bean
    public EsServiceHolder esServiceHolder(){
        return new EsServiceHolder();
    }

}
