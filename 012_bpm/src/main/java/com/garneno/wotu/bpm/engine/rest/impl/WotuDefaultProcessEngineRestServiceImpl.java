/*
 * Adds the extended deployment sub-resource to the default-engine REST root, passing a null engine
 * name and the default engine's base URI so that deploy's links point back under this root.
 */
package com.garneno.wotu.bpm.engine.rest.impl;

import com.garneno.wotu.bpm.engine.rest.DeploymentExtendsRestService;

import javax.ws.rs.Path;

import org.camunda.bpm.engine.rest.impl.JaxRsTwoDefaultProcessEngineRestServiceImpl;

@Path("")
public class WotuDefaultProcessEngineRestServiceImpl extends JaxRsTwoDefaultProcessEngineRestServiceImpl {

    /**
     *
     * @return 返回自定义的rest
     */
    @Path(DeploymentExtendsRestService.PATH)
    public DeploymentExtendsRestService getDeploymentExtendsRestService(){
        // Base URI from which the returned deployment's links are built.
        String rootResourcePath = getRelativeEngineUri(null).toASCIIString();
        DeploymentExtendsRestServiceImpl subResource = new DeploymentExtendsRestServiceImpl(null, getObjectMapper());
        subResource.setRelativeRootResourceUri(rootResourcePath);
        return subResource;
    }
}
