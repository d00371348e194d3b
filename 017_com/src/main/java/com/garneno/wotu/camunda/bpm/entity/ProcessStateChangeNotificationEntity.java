/*
 * JPA entity for table TB_SYS_WORKFLOW_STATE_CHANGE that records one workflow state-change event.
 * It holds the process definition, instance and task involved, the starter and the auditor, the
 * linked business bill with a serialized copy of it, and error details. Identity, version and
 * timestamp handling matches the other entity: a custom-generated pk, an optimistic-locking
 * version, and Hibernate-managed create and modify times. No column here is declared non-null.
 * Several fields are boxed Integers, so callers can store and read null.
 */
package com.garneno.wotu.camunda.bpm.entity;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Version;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.UpdateTimestamp;
import org.springframework.data.annotation.CreatedDate;

@Entity
@Table(name = "TB_SYS_WORKFLOW_STATE_CHANGE")
public class ProcessStateChangeNotificationEntity implements Serializable {

    /**
     * The key comes from the same custom_id generator strategy class. pk remains 0 until the
     * entity is persisted.
     */
    @Id
    @GenericGenerator(name = "custom_id", strategy = "com.garneno.wotu.data.jpa.IdGenerator")
    @GeneratedValue(generator = "custom_id")
    private long pk = 0;

    /**
     * Optimistic locking counter that starts at 1. It has no nullable=false, so the generated
     * schema alone does not force a value.
     */
    @Version
    private int version = 1;

    @JsonFormat(timezone = "GMT+8")
    @CreatedDate
    @Temporal(TemporalType.TIMESTAMP)
    @CreationTimestamp
    private Date createTime = new Date();

    /**
     * Hibernate overwrites this with the current time on every update.
     */
    @JsonFormat(timezone = "GMT+8")
    @Temporal(TemporalType.TIMESTAMP)
    @UpdateTimestamp
    private Date lastModifyTime = new Date();

    /**
     * A boxed Integer with default 0. setDeleteFlag(null) stores null, and code that unboxes the
     * getter result then throws NullPointerException.
     */
    private Integer deleteFlag = 0;

    //应用名称
    private String applicationName;
    //事件名称
    private String eventName;
    //事件时间
    private Date eventTime;
    //分公司Id
    private String branchId;
    //发起组织Id
    private String startId;
    //流程定义键
    private String procDefKey;
    //流程定义Id
    private String procDefId;
    //流程定义名称
    private String procDefName;
    //流程定义版本号
    private int procDefVersion;
    //流程定义类别
    private String category;
    //流程Id
    private String procInstId;
    //任务Id
    private String taskId;
    //节点名称
    private String taskName;
    //节点键
    private String taskKey;
    //流程发起者Id
    private String startorId;
    //流程发起者ZiY
    private String startorZiy;
    //审核员工Id
    private String auditorId;
    //审核员工ZiY
    private String auditorZiy;
    //业务单据Id
    private String billId;
    //业务单据版本号
    private Integer billVersion;
    //业务单据域对象
    @Lob
    private String billObject;

    //业务单据类别代码
    private String billTypeCode;
    //业务单据类别名称
    private String billTypeName;

    /**
     * Boxed with default 1. Like the other Integer fields, it can be set back to null.
     */
    private Integer wotu = 1;

    /**
     * Has no default, so getError() returns null until the field is set. For example, int e =
     * getError() on a new instance throws NullPointerException.
     */
    private Integer error;

    /**
     * Plain String with no length limit declared, so the column's default length applies to how
     * much error text can be stored.
     */
    private String errorInfo;

    /**
     * Unlike the other dates, this one has an explicit pattern, so JSON shows it as year-month-day
     * hour:minute:second text in GMT+8.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date instStartTime;

    private String url;

    /**
     * Boxed with default 0, so it is non-null unless a caller passes null to the setter.
     */
    private Integer auditAction = 0;

    private String note;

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

    public Integer getDeleteFlag() {
        return deleteFlag;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getEventName() {
        return eventName;
    }

    public Date getEventTime() {
        return eventTime;
    }

    public String getBranchId() {
        return branchId;
    }

    public String getStartId() {
        return startId;
    }

    public String getProcDefKey() {
        return procDefKey;
    }

    public String getProcDefId() {
        return procDefId;
    }

    public String getProcDefName() {
        return procDefName;
    }

    /**
     * procDefVersion is a primitive int, so this returns 0 when no version was set, not null.
     */
    public int getProcDefVersion() {
        return procDefVersion;
    }

    public String getCategory() {
        return category;
    }

    public String getProcInstId() {
        return procInstId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public String getStartorId() {
        return startorId;
    }

    public String getStartorZiy() {
        return startorZiy;
    }

    public String getAuditorId() {
        return auditorId;
    }

    public String getAuditorZiy() {
        return auditorZiy;
    }

    public String getBillId() {
        return billId;
    }

    /**
     * Returns null when no bill version was recorded, because billVersion has no default.
     */
    public Integer getBillVersion() {
        return billVersion;
    }

    public String getBillObject() {
        return billObject;
    }

    public String getBillTypeCode() {
        return billTypeCode;
    }

    public String getBillTypeName() {
        return billTypeName;
    }

    /**
     * Returns 1 for a new instance unless setWotu changed it.
     */
    public Integer getWotu() {
        return wotu;
    }

    public Integer getError() {
        return error;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public Date getInstStartTime() {
        return instStartTime;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns 0 for a new instance. A caller that passed null to setAuditAction gets null here.
     */
    public Integer getAuditAction() {return auditAction;}

    public String getNote() { return note;}

    public void setPk(long pk) {
        this.pk = pk;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * The setter-level format makes JSON input use GMT+8, matching how the field is written out.
     */
    @JsonFormat(timezone = "GMT+8")
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    @JsonFormat(timezone = "GMT+8")
    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setDeleteFlag(Integer deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventTime(Date eventTime) {
        this.eventTime = eventTime;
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

    public void setProcDefId(String procDefId) {
        this.procDefId = procDefId;
    }

    public void setProcDefName(String procDefName) {
        this.procDefName = procDefName;
    }

    public void setProcDefVersion(int procDefVersion) {
        this.procDefVersion = procDefVersion;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setProcInstId(String procInstId) {
        this.procInstId = procInstId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    public void setStartorId(String startorId) {
        this.startorId = startorId;
    }

    public void setStartorZiy(String startorZiy) {
        this.startorZiy = startorZiy;
    }

    public void setAuditorId(String auditorId) {
        this.auditorId = auditorId;
    }

    public void setAuditorZiy(String auditorZiy) {
        this.auditorZiy = auditorZiy;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public void setBillVersion(Integer billVersion) {
        this.billVersion = billVersion;
    }

    public void setBillObject(String billObject) {
        this.billObject = billObject;
    }

    public void setBillTypeCode(String billTypeCode) {
        this.billTypeCode = billTypeCode;
    }

    public void setBillTypeName(String billTypeName) {
        this.billTypeName = billTypeName;
    }

    public void setWotu(Integer wotu) {
        this.wotu = wotu;
    }

    public void setError(Integer error) {
        this.error = error;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    /**
     * Input must follow the same year-month-day hour:minute:second pattern as the output. Text in
     * any other form fails Jackson deserialization.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    public void setInstStartTime(Date instStartTime) {
        this.instStartTime = instStartTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAuditAction(Integer auditAction) {
        this.auditAction = auditAction;
    }

    /**
     * Stores the value as given. There is no trimming or length check.
     */
    public void setNote(String note) { this.note = note;}
}
