/*
 * Mounts the extended deployment sub-resource under every named engine, so a POST to the named
 * path, the engine name, PATH and /deploy deploys through that engine.
 */
package com.garneno.wotu.bpm.engine.rest.impl;

import com.garneno.wotu.bpm.engine.rest.DeploymentExtendsRestService;

import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

import org.camunda.bpm.engine.rest.impl.JaxRsTwoNamedProcessEngineRestServiceImpl;
import org.camunda.bpm.engine.rest.impl.NamedProcessEngineRestServiceImpl;

@Path(NamedProcessEngineRestServiceImpl.PATH)
public class WotuNamedProcessEngineRestServiceImpl extends JaxRsTwoNamedProcessEngineRestServiceImpl {


    @Path("/{name}"+DeploymentExtendsRestService.PATH)
    public DeploymentExtendsRestService getDeploymentExtendsRestService(@PathParam("name") String engineName) {
        // Must be set before the sub-resource is returned, because deploy copies it into Camunda's
        // deployment service to build the response links under this engine's URI.
        String rootResourcePath = getRelativeEngineUri(engineName).toASCIIString();
        DeploymentExtendsRestServiceImpl deploymentExtendsRestService = new DeploymentExtendsRestServiceImpl(engineName, getObjectMapper());
        deploymentExtendsRestService.setRelativeRootResourceUri(rootResourcePath);
        return deploymentExtendsRestService;
    }


}
