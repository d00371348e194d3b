/*
 * Registers the ES manager and service-holder beans and binds EsProperties, but only when
 * jzt.es.enableEsManager is exactly "true"; if the property is missing or has any other value,
 * none of these beans exist.
 */
package com.garneno.wotu.ex.es.config;

import com.garneno.wotu.ex.es.manage.EsManager;
import com.garneno.wotu.ex.es.manage.EsServiceHolder;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * elasticsearch 自动配置类
 */
@ConditionalOnProperty(prefix = "jzt.es",name = "enableEsManager",havingValue = "true", matchIfMissing = false)
@Configuration
@EnableConfigurationProperties({EsProperties.class})
public class WotuExEsAutoConfiguration {

	@Bean
	public EsManager esManager(){
		return new EsManager();
	}

	@Bean
	public EsServiceHolder esServiceHolder(){
		// The holder fills its lookup map in afterPropertiesSet, which Spring runs after injecting
		// its ApplicationContext, so it must stay a Spring-managed bean.
		return new EsServiceHolder();
	}
}
