/*
 * Declares the JSON contract for posting a multipart deployment; engine root resources mount it
 * under PATH, and its implementation hands the work to Camunda's deployment service.
 */
package com.garneno.wotu.bpm.engine.rest;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

import org.camunda.bpm.engine.rest.dto.repository.DeploymentDto;
import org.camunda.bpm.engine.rest.mapper.MultipartFormData;

@Produces(MediaType.APPLICATION_JSON)
public interface DeploymentExtendsRestService {
    /**
     * Appended to each engine root path, so changing it moves both the default and the named
     * routes.
     */
    String PATH = "/deployment-extend";

    @POST
    @Path("/deploy")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    DeploymentDto deploy(@Context UriInfo uriInfo, MultipartFormData payload);

}
