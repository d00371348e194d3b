/*
 * Configures the Jersey application for Camunda's REST API. It registers all of Camunda's resource
 * classes except the two JAX-RS engine root services, which are replaced by the Wotu default and
 * named services. It also adds the class of every Spring bean annotated with JAX-RS @Path.
 */
package com.garneno.wotu.bpm.spring.boot.starter.rest;

import com.garneno.wotu.bpm.engine.rest.impl.WotuDefaultProcessEngineRestServiceImpl;
import com.garneno.wotu.bpm.engine.rest.impl.WotuNamedProcessEngineRestServiceImpl;

import java.util.stream.Collectors;

import javax.ws.rs.Path;

import org.camunda.bpm.engine.rest.impl.CamundaRestResources;
import org.camunda.bpm.engine.rest.impl.JaxRsTwoDefaultProcessEngineRestServiceImpl;
import org.camunda.bpm.engine.rest.impl.JaxRsTwoNamedProcessEngineRestServiceImpl;
import org.camunda.bpm.spring.boot.starter.rest.CamundaJerseyResourceConfig;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.util.ClassUtils;

/**
 * Camunda's REST resources with the engine roots replaced by the project's, plus every Spring bean
 * carrying a JAX-RS @Path.
 */
public class WotuCamundaResourceConfig extends CamundaJerseyResourceConfig {
    @Autowired
    private ApplicationContext context;

    @Override
    protected void registerCamundaRestResources() {
        // The stock default and named engine root services are left out;
        // registerAdditionalResources adds the Wotu ones in their place.
        registerClasses(CamundaRestResources.getResourceClasses().stream()
                .filter(c -> c != JaxRsTwoDefaultProcessEngineRestServiceImpl.class && c != JaxRsTwoNamedProcessEngineRestServiceImpl.class)
                .collect(Collectors.toSet()));
        // Configuration classes are registered unfiltered, and JacksonFeature adds JSON reading
        // and writing.
        registerClasses(CamundaRestResources.getConfigurationClasses());
        register(JacksonFeature.class);
    }

    @Override
    protected void registerAdditionalResources() {
        register(WotuDefaultProcessEngineRestServiceImpl.class);
        register(WotuNamedProcessEngineRestServiceImpl.class);
        for (String name : context.getBeanNamesForAnnotation(Path.class)) {
            // getUserClass unwraps a CGLIB proxy type to the declared class, so the registered
            // class is the one that carries @Path.
            register(ClassUtils.getUserClass(context.getType(name)));
        }
    }
}
