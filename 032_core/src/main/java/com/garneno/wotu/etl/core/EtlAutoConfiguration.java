/*
 * Spring configuration that runs EtlInstance.scan once its properties are set and exposes the
 * shared DatasourceManager singleton as a bean.
 */
package com.garneno.wotu.etl.core;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EtlAutoConfiguration implements InitializingBean {

    @Override
    public void afterPropertiesSet() {
        EtlInstance.scan();
    }

    @Bean
    public DatasourceManager datasourceManager() {
        return DatasourceManager.INSTANCE;
    }
}
