/*
 * Creates the delay-queue setup bean and the sender only when spring.rabbitmq.delay.enable is
 * true; if the property is missing, neither bean exists. It also binds DelayMqProperties from
 * configuration.
 */
package com.garneno.wotu.ex.mq.delay;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@ConditionalOnProperty(prefix = "spring.rabbitmq.delay", name = "enable",havingValue = "true", matchIfMissing = false)
@Configuration
@EnableConfigurationProperties(DelayMqProperties.class)
public class WotuExDelayMqAutoConfiguration {

    @Bean
    public DelayMqBeanFactoryAware delayMqBeanFactoryAware() {return new DelayMqBeanFactoryAware();}

    @Bean
    public DelayMqProvider delayMqProvider(){return new DelayMqProvider<>();}
}
