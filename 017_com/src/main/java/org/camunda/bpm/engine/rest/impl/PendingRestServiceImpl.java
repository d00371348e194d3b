/*
 * Serves /pending: one endpoint lists pending entries for a branch, the other starts a batch of
 * them, both by passing straight through to PendingService.
 */
package org.camunda.bpm.engine.rest.impl;

import com.garneno.wotu.camunda.bpm.entity.PendingEntity;
import com.garneno.wotu.camunda.bpm.service.PendingService;
import com.garneno.wotu.camunda.bpm.vo.OperationResult;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Path("/pending")
public class PendingRestServiceImpl {

    @Autowired
    private PendingService pendingService;

    /**
     * branchId is forwarded as given; a request without it reaches getPendings with null.
     */
    @GET
    @Path("/getByBranchId")
    @Produces(MediaType.APPLICATION_JSON)
    public List<PendingEntity> getByBranchId (@QueryParam("branchId") String branchId) {
        return pendingService.getPendings(branchId);
    }

    /**
     * The JSON array body binds to the unannotated pendings parameter, and the whole list goes to
     * the service in one call.
     */
    @POST
    @Path("/start")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public OperationResult start(List<PendingEntity> pendings) {
        return pendingService.start(pendings);
    }
}
