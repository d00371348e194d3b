/*
 * Serializable carrier for deploying a process definition. It holds the resource, the resource
 * type, an extension record, a list of authorisation records, and a marker for how the definition
 * was produced. Unset fields fall back to a "bpmn" type and the "new" origin.
 */
package com.garneno.wotu.camunda.bpm.vo;

import com.garneno.wotu.camunda.bpm.entity.ProcessDefinitionAuth;
import com.garneno.wotu.camunda.bpm.entity.ProcessDefinitionExtend;

import java.io.Serializable;
import java.util.List;

public class DeploymentData implements Serializable {
    /**
     * These four values are the expected contents of definitionFrom. The setter accepts any string
     * and checks nothing.
     */
    public static final String DEFINITION_FROM_NEW = "new";
    public static final String DEFINITION_FROM_EDIT = "edit";
    public static final String DEFINITION_FROM_COPY = "copy";
    public static final String DEFINITION_FROM_INIT = "init";
    private ResourceData resource;
    /**
     * Defaults to "bpmn" when the caller never sets a type.
     */
    private String resourceType = "bpmn";
    private ProcessDefinitionExtend processDefinitionExtend;
    private List<ProcessDefinitionAuth> processDefinitionAuths;
    /**
     * Starts as DEFINITION_FROM_NEW, so a caller that never sets the origin is treated as creating
     * a new definition.
     */
    private String definitionFrom = DEFINITION_FROM_NEW;

    public ResourceData getResource() {
        return resource;
    }

    public String getResourceType() {
        return resourceType;
    }

    public ProcessDefinitionExtend getProcessDefinitionExtend() {
        return processDefinitionExtend;
    }

    public List<ProcessDefinitionAuth> getProcessDefinitionAuths() {
        return processDefinitionAuths;
    }

    public String getDefinitionFrom() {
        return definitionFrom;
    }

    public void setResource(ResourceData resource) {
        this.resource = resource;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public void setProcessDefinitionExtend(ProcessDefinitionExtend processDefinitionExtend) {
        this.processDefinitionExtend = processDefinitionExtend;
    }

    public void setProcessDefinitionAuths(List<ProcessDefinitionAuth> processDefinitionAuths) {
        this.processDefinitionAuths = processDefinitionAuths;
    }

    public void setDefinitionFrom(String definitionFrom) {
        this.definitionFrom = definitionFrom;
    }

}
