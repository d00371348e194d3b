/*
 * JPA entity for table TB_SYS_WORKFLOW_FLOWSTATE. Each row holds a source activity, a target
 * activity, the flow between them and the target task id. It also records the process definition,
 * process instance and bill those belong to. Hibernate fills the key, the version and both
 * timestamps, while every other column is set only through the plain setters. Jackson renders the
 * two dates in the GMT+8 zone.
 */
package com.garneno.wotu.camunda.bpm.entity;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Version;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.UpdateTimestamp;
import org.springframework.data.annotation.CreatedDate;

/**
 * @Description: 活动连线状态表
 */
@Entity
@Table(name = "TB_SYS_WORKFLOW_FLOWSTATE")
public class SequenceFlowStateEntity implements Serializable {

    /**
     * The key comes from the IdGenerator registered as custom_id when the entity is persisted; the
     * 0 initializer is what a new, unsaved instance holds.
     */
    @Id
    @GenericGenerator(name = "custom_id", strategy = "com.garneno.wotu.data.jpa.IdGenerator")
    @GeneratedValue(generator = "custom_id")
    private long pk = 0;

    /**
     * Optimistic-lock counter: Hibernate puts it in the WHERE clause of each UPDATE and increments
     * it, so saving a stale copy fails instead of overwriting a newer row; new instances begin at
     * 1.
     */
    @Version
    private int version = 1;

    @CreatedDate
    @Temporal(value = TemporalType.TIMESTAMP)
    @CreationTimestamp
    @JsonFormat(timezone = "GMT+8")
    private Date createTime = new Date();

    @Temporal(value = TemporalType.TIMESTAMP)
    @UpdateTimestamp
    @JsonFormat(timezone = "GMT+8")
    private Date lastModifyTime = new Date();

    private String branchId;

    private String startId;

    /**
     * 单据类型编码
     */
    private String billTypeCode;

    /**
     * 单据id
     */
    private String billId;

    /**
     * 工作流定义，无版本
     */
    private String procDefName;

    /**
     * 工作流key
     */
    private String procDefKey;

    /**
     * 流程定义
     */
    private String procDefId;

    /**
     * 流程实例
     */
    private String procInstId;

    /**
     * 开始任务节点id，对应于流程配置文件中的id
     */
    private String sourceActId;

    /**
     * 开始任务节点名称，对应于流程配置文件中的name
     */
    private String sourceActName;

    /**
     * 开始任务节点类型
     */
    private String sourceActType;

    /**
     * 目标任务节点id，对应于流程配置文件中的id
     */
    private String targetActId;

    /**
     * 目标任务节点名称，对应于流程配置文件中的name
     */
    private String targetActName;

    /**
     * 目标任务节点类型
     */
    private String targetActType;

    /**
     * 目标任务id
     */
    private String targetTaskId;

    /**
     * 连线id
     */
    private String flowId;

    /**
     * 连线名称
     */
    private String flowName;


    /**
     * Returns 0 until the entity has been persisted and given a generated key.
     */
    public long getPk() {
        return pk;
    }

    public int getVersion() {
        return version;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    public String getBranchId() {
        return branchId;
    }

    public String getStartId() {
        return startId;
    }

    public String getBillTypeCode() {
        return billTypeCode;
    }

    public String getBillId() {
        return billId;
    }

    public String getProcDefName() {
        return procDefName;
    }

    public String getProcDefKey() {
        return procDefKey;
    }

    public String getProcDefId() {
        return procDefId;
    }

    public String getProcInstId() {
        return procInstId;
    }

    public String getSourceActId() {
        return sourceActId;
    }

    public String getSourceActName() {
        return sourceActName;
    }

    public String getSourceActType() {
        return sourceActType;
    }

    public String getTargetActId() {
        return targetActId;
    }

    public String getTargetActName() {
        return targetActName;
    }

    public String getTargetActType() {
        return targetActType;
    }

    public String getTargetTaskId() {
        return targetTaskId;
    }

    public String getFlowId() {
        return flowId;
    }

    public String getFlowName() {
        return flowName;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    /**
     * On an entity that is later merged, this changes which row version the UPDATE expects, so a
     * wrong value makes the save fail with an optimistic-lock error.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Jackson reads this date in the GMT+8 zone; whatever is set here is replaced by the insert
     * time when the entity is first saved.
     */
    @JsonFormat(timezone = "GMT+8")
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * As with createTime, Jackson reads it in GMT+8, and any value set here is replaced with the
     * current time on the next insert or update.
     */
    @JsonFormat(timezone = "GMT+8")
    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public void setStartId(String startId) {
        this.startId = startId;
    }

    public void setBillTypeCode(String billTypeCode) {
        this.billTypeCode = billTypeCode;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public void setProcDefName(String procDefName) {
        this.procDefName = procDefName;
    }

    public void setProcDefKey(String procDefKey) {
        this.procDefKey = procDefKey;
    }

    public void setProcDefId(String procDefId) {
        this.procDefId = procDefId;
    }

    public void setProcInstId(String procInstId) {
        this.procInstId = procInstId;
    }

    public void setSourceActId(String sourceActId) {
        this.sourceActId = sourceActId;
    }

    public void setSourceActName(String sourceActName) {
        this.sourceActName = sourceActName;
    }

    public void setSourceActType(String sourceActType) {
        this.sourceActType = sourceActType;
    }

    public void setTargetActId(String targetActId) {
        this.targetActId = targetActId;
    }

    public void setTargetActName(String targetActName) {
        this.targetActName = targetActName;
    }

    public void setTargetActType(String targetActType) {
        this.targetActType = targetActType;
    }

    public void setTargetTaskId(String targetTaskId) {
        this.targetTaskId = targetTaskId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public void setFlowName(String flowName) {
        this.flowName = flowName;
    }
}
