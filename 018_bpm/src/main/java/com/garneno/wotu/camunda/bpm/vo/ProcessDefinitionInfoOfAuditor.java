package com.garneno.wotu.camunda.bpm.vo;

import java.io.Serializable;

/**
 * One row pairing a process definition and one of its task definitions with the user assigned to
 * it and that user's proxy. Each person is carried as an id plus a display name.
 */
public class ProcessDefinitionInfoOfAuditor implements Serializable {
    private String procDefId;
    private String procDefName;
    /**
     * Boxed Integer, unlike the int in ProcessDefinitionInfo, so an absent version stays null
     * instead of becoming 0.
     */
    private Integer procDefVersion;
    private String taskDefId;
    private String taskDefName;
    private String userId;
    private String userName;
    /**
     * The proxy id and name sit beside the assigned user's. They may be null when no proxy is set.
     */
    private String proxyUserId;
    private String proxyUserName;

    public String getProcDefId() {
        return procDefId;
    }

    public String getProcDefName() {
        return procDefName;
    }

    public Integer getProcDefVersion() {
        return procDefVersion;
    }

    public String getTaskDefId() {
        return taskDefId;
    }

    public String getTaskDefName() {
        return taskDefName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getProxyUserId() {
        return proxyUserId;
    }

    public String getProxyUserName() {
        return proxyUserName;
    }

    public void setProcDefId(String procDefId) {
        this.procDefId = procDefId;
    }

    public void setProcDefName(String procDefName) {
        this.procDefName = procDefName;
    }

    public void setProcDefVersion(Integer procDefVersion) {
        this.procDefVersion = procDefVersion;
    }

    public void setTaskDefId(String taskDefId) {
        this.taskDefId = taskDefId;
    }

    public void setTaskDefName(String taskDefName) {
        this.taskDefName = taskDefName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setProxyUserId(String proxyUserId) {
        this.proxyUserId = proxyUserId;
    }

    public void setProxyUserName(String proxyUserName) {
        this.proxyUserName = proxyUserName;
    }
}
