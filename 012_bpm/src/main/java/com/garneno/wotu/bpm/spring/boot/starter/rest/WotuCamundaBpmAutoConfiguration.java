package com.garneno.wotu.bpm.spring.boot.starter.rest;

import org.camunda.bpm.spring.boot.starter.CamundaBpmAutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.jersey.JerseyAutoConfiguration;
import org.springframework.context.annotation.Bean;

/**
 * Ordered before Jersey's auto-configuration, which builds on a ResourceConfig bean, and after
 * Camunda's.
 */
@AutoConfigureBefore(JerseyAutoConfiguration.class)
@AutoConfigureAfter(CamundaBpmAutoConfiguration.class)
public class WotuCamundaBpmAutoConfiguration {
    @Bean
    @ConditionalOnMissingBean(WotuCamundaResourceConfig.class)
    public WotuCamundaResourceConfig createRestConfig() {
        WotuCamundaResourceConfig config = new WotuCamundaResourceConfig();
        return config;
    }
}
