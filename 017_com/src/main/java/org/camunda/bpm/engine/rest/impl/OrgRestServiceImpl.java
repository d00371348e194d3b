/*
 * Answers GET /organization with the OrgInfo list from the injected OrgService, unchanged, as
 * JSON.
 */
package org.camunda.bpm.engine.rest.impl;

import com.garneno.wotu.camunda.bpm.service.OrgService;
import com.garneno.wotu.camunda.bpm.vo.OrgInfo;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Path("/organization")
public class OrgRestServiceImpl {

    @Autowired
    private OrgService orgService;

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public List<OrgInfo> getOrgInfos(){
        return orgService.getOrgInfos();
    }
}
