/*
 * Registers an Elasticsearch high-level client factory, manager and service holder as Spring
 * beans, and binds EsHighLevelProperties, only when jzt.es.enableExEs is "true".
 */
package com.garneno.wotu.ex.es;

import com.garneno.wotu.ex.es.config.EsHighLevelProperties;
import com.garneno.wotu.ex.es.manage.EsHighLevelClientFactory;
import com.garneno.wotu.ex.es.manage.EsHighLevelManager;
import com.garneno.wotu.ex.es.manage.EsHighLevelServiceHolder;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * With matchIfMissing false, an absent property or any value other than "true" leaves this
 * configuration and all three beans unregistered.
 */
@ConditionalOnProperty(
        prefix = "jzt.es",
        name = "enableExEs",
        havingValue = "true",
        matchIfMissing = false
)
@Configuration
@EnableConfigurationProperties({EsHighLevelProperties.class})
public class WotuExEsHighLevelAutoConfiguration {
    // Each bean is built with its no-argument constructor, so nothing is passed in here.
    @Bean
    public EsHighLevelClientFactory esHighLevelClientFactory(){return new EsHighLevelClientFactory();}
    @Bean
    public EsHighLevelManager esHighLevelManager(){ return new EsHighLevelManager();}
    @Bean
    public EsHighLevelServiceHolder esHighLevelServiceHolder(){return new EsHighLevelServiceHolder();}


}
