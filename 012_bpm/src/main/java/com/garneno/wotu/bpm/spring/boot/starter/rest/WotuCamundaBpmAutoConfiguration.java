/*
 * Spring Boot auto-configuration that supplies the project's Jersey resource configuration. When
 * an EnvironmentVariableService bean is present, it also imports the project's extra REST resource
 * classes as beans. The ordering defines its ResourceConfig before Jersey's setup and the Camunda
 * starter's REST setup look for one, and after the Camunda engine configuration. Both parts are
 * conditional, so a program lacking the service gets only the resource config.
 */
package com.garneno.wotu.bpm.spring.boot.starter.rest;

import com.garneno.wotu.bpm.service.EnvironmentVariableService;

import org.camunda.bpm.engine.rest.impl.EnvironmentVariableRestServiceImpl;
import org.camunda.bpm.engine.rest.impl.OrgRestServiceImpl;
import org.camunda.bpm.engine.rest.impl.PendingRestServiceImpl;
import org.camunda.bpm.engine.rest.impl.ProcessDefinitionAuthRestServiceImpl;
import org.camunda.bpm.engine.rest.impl.ProcessDefinitionExtendRestServiceImpl;
import org.camunda.bpm.engine.rest.impl.WorkFlowRestServiceImpl;
import org.camunda.bpm.engine.rest.impl.WotuDeploymentRestServiceImpl;
import org.camunda.bpm.engine.rest.impl.WotuProcessDefinitionRestServiceImpl;
import org.camunda.bpm.spring.boot.starter.CamundaBpmAutoConfiguration;
import org.camunda.bpm.spring.boot.starter.rest.CamundaBpmRestJerseyAutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.jersey.JerseyAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Ordered before Jersey's auto-configuration, which builds on a ResourceConfig bean, before the
 * starter's REST configuration, whose ResourceConfig this one replaces, and after Camunda's.
 */
@AutoConfigureBefore({JerseyAutoConfiguration.class, CamundaBpmRestJerseyAutoConfiguration.class})
@AutoConfigureAfter(CamundaBpmAutoConfiguration.class)
public class WotuCamundaBpmAutoConfiguration {
    /** 017's resources, in a program that holds the services they call. */
    @Configuration
    @ConditionalOnBean(EnvironmentVariableService.class)
    @Import({EnvironmentVariableRestServiceImpl.class, OrgRestServiceImpl.class, PendingRestServiceImpl.class, ProcessDefinitionAuthRestServiceImpl.class,
            ProcessDefinitionExtendRestServiceImpl.class, WorkFlowRestServiceImpl.class, WotuDeploymentRestServiceImpl.class, WotuProcessDefinitionRestServiceImpl.class})
    static class WotuResources {
    }

    // Skipped when a WotuCamundaResourceConfig bean already exists, which lets an application
    // supply its own. Otherwise a fresh instance is built with its default constructor and serves
    // as the application's resource configuration.
    @Bean
    @ConditionalOnMissingBean(WotuCamundaResourceConfig.class)
    public WotuCamundaResourceConfig createRestConfig() {
        // No settings are applied here, so any resources or properties come from
        // WotuCamundaResourceConfig itself.
        WotuCamundaResourceConfig config = new WotuCamundaResourceConfig();
        return config;
    }
}
