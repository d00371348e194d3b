/*
 * Serves read-only GET endpoints under /environment-variable that return ClassInfo data as JSON.
 * Each method passes straight to the Spring-injected EnvironmentVariableService, with no filtering
 * or checks, so results and errors are the service's own.
 */
package org.camunda.bpm.engine.rest.impl;

import com.garneno.wotu.bpm.service.EnvironmentVariableService;
import com.garneno.wotu.bpm.vo.ClassInfo;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Path("/environment-variable")
public class EnvironmentVariableRestServiceImpl {

    @Autowired
    private EnvironmentVariableService environmentVariableService;

    /**
     * The four list endpoints take no parameters and differ only in which service method they
     * call.
     */
    @GET
    @Path("/getAutoCompleteComponents")
    @Produces(MediaType.APPLICATION_JSON)
    public List<ClassInfo> getAutoCompleteComponents() {
        return environmentVariableService.getAutoCompleteComponents();
    }

    @GET
    @Path("/getAllDomainBillTypeComponents")
    @Produces(MediaType.APPLICATION_JSON)
    public List<ClassInfo> getAllDomainBillTypeComponents() {
        return environmentVariableService.getAllDomainBillTypeComponents();
    }

    @GET
    @Path("/getAllBpmnInterfaceComponents")
    @Produces(MediaType.APPLICATION_JSON)
    public List<ClassInfo> getAllBpmnInterfaceComponents() {
        return environmentVariableService.getAllBpmnInterfaceComponents();
    }

    @GET
    @Path("/getSystemTypeComponents")
    @Produces(MediaType.APPLICATION_JSON)
    public List<ClassInfo> getSystemTypeComponents() { return environmentVariableService.getSystemTypeComponents(); }

    /**
     * typeName comes from the query string; when the parameter is absent JAX-RS passes null, which
     * is forwarded unchanged to getTypeInfo.
     */
    @GET
    @Path("/getTypeInfo")
    @Produces(MediaType.APPLICATION_JSON)
    public ClassInfo getTypeInfo(@QueryParam("typeName") String typeName) { return environmentVariableService.getTypeInfo(typeName); }
}
