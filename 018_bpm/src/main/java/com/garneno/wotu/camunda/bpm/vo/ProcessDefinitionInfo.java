/*
 * Serializable bean describing one process definition as seen by the application. It combines the
 * definition key and version with branch, start, relation, category, name and action fields. It
 * only stores values and validates nothing.
 */
package com.garneno.wotu.camunda.bpm.vo;

import java.io.Serializable;

public class ProcessDefinitionInfo implements Serializable {
    private String branchId;
    private String startId;
    private String procDefKey;
    /**
     * A primitive int, so an unset version reads as 0 rather than null.
     */
    private int procDefVersion;
    /**
     * The relation, centralized and dataSource codes are plain ints. No allowed values are defined
     * here, and an unset field reads 0, which cannot be told apart from an explicit 0.
     */
    private int relationType;
    private String relationCode;
    private int centralized;
    private int dataSource;
    private String category;
    private String name;
    /**
     * The pre and next action fields are free strings. Nothing here interprets them.
     */
    private String preAction;
    private String nextAction;

    public String getBranchId() {
        return branchId;
    }

    public String getStartId() {
        return startId;
    }

    public String getProcDefKey() {
        return procDefKey;
    }

    public int getProcDefVersion() {
        return procDefVersion;
    }

    public int getRelationType() {
        return relationType;
    }

    public String getRelationCode() {
        return relationCode;
    }

    public int getCentralized() {
        return centralized;
    }

    public int getDataSource() {
        return dataSource;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getPreAction() {
        return preAction;
    }

    public String getNextAction() {
        return nextAction;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public void setStartId(String startId) {
        this.startId = startId;
    }

    public void setProcDefKey(String procDefKey) {
        this.procDefKey = procDefKey;
    }

    public void setProcDefVersion(int procDefVersion) {
        this.procDefVersion = procDefVersion;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public void setRelationCode(String relationCode) {
        this.relationCode = relationCode;
    }

    public void setCentralized(int centralized) {
        this.centralized = centralized;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreAction(String preAction) {
        this.preAction = preAction;
    }

    public void setNextAction(String nextAction) {
        this.nextAction = nextAction;
    }
}
