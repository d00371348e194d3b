/*
 * JPA entity mapped to table fp_event_remind, holding one reminder row per receiving staff member
 * together with the process instance, task, definition keys and business key it refers to.
 * Hibernate sets the creation and modification timestamps on insert and update, while field
 * initializers give new objects the defaults of unread, status 0 and delFlag 0. The class exposes
 * plain getters and setters, an all-argument constructor and the no-argument constructor that JPA
 * needs.
 */
package com.garneno.wotu.bpm.entity;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Index;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.UpdateTimestamp;
import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.LastModifiedBy;

/**
 * Composite index idx_er_q only helps queries that filter on its leading column source, so the
 * single-column staffId index serves lookups by staffId alone; lastModifyTime sits last so that
 * rows already narrowed by source, staffId and delFlag can be read in time order.
 */
@Entity
@Table(name = "fp_event_remind", indexes = {
        @Index(name = "idx_er_q", columnList = "source,staffId,delFlag,lastModifyTime"),
        @Index(name = "idx_er_taskid", columnList = "taskId"),
        @Index(name = "idx_er_instId", columnList = "instId"),
        @Index(name = "idx_er_source", columnList = "source"),
        @Index(name = "idx_er_staffid", columnList = "staffId"),
        @Index(name = "idx_er_delFlag", columnList = "delFlag"),
        @Index(name = "idx_er_startor", columnList = "startor"),
        @Index(name = "idx_er_c", columnList = "source,category,sourceType")
})
@Schema( description = "事件提醒")
public class EventRemind {

    // The value comes from the generator registered as custom_id when the entity is persisted.
    @Id
    @javax.persistence.Id
    @Schema(description = "Id")
    @GenericGenerator(name = "custom_id", strategy = "com.garneno.wotu.data.jpa.IdGenerator")
    @GeneratedValue(generator = "custom_id")
    private Long id;

    @Schema( description = "动作类型，如点赞、at、回复等")
    String action;

    @Schema( description = "事件源,项目")
    String source;

    @Schema( description = "事件源,项目code")
    String sourceCode;

    @Schema( description = "分类,二级分类")
    String category;

    @Schema( description = "源类型,单据")
    String sourceType;

    @Schema( description = "标题,节点名称")
    String title;

    // Mapped as a large object, so content is not bound by the default string column length.
    @Schema( description = "内容")
    @Lob
    String content;

    // Capped at 500 characters, whereas the other string columns use the JPA default length of
    // 255.
    @Schema( description = "事件所发生的地点链接url")
    @Column( length = 500)
    String url;

    // False means unread; being primitive, it is never null.
    @Schema( description = "是否已读")
    boolean state = false;

    @Schema( description = "接受通知的用户的ID")
    String staffId;

    @Schema( description = "接受通知的业务用户的ID,erp系统")
    String bizStaffId;

    // Can hold several task ids joined by commas, and an equality lookup on one id will not match
    // a row whose value contains a list.
    @Schema( description = "任务id,erp会传多个,分割")
    String taskId;

    @Schema( description = "流程id")
    String instId;

    @Schema( description = "流程key")
    String defkey;

    @Schema( description = "流程key,加了branch")
    String actkey;

    @Schema( description = "业务id")
    String bizKey;

    @Schema( description = "发起人")
    String startor;

    @Schema( description = "业务发起人,erp系统")
    String bizStartor;

    // The initializer stamps construction time, and @CreationTimestamp overwrites it at insert;
    // @CreatedDate only takes effect under Spring Data auditing. JSON output is rendered in GMT+8,
    // so an instant of 00:00 UTC prints as 08:00:00.
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @CreatedDate
    @Temporal(TemporalType.TIMESTAMP)
    @CreationTimestamp
    @Schema( description = "创建时间")
    private Date createTime = new Date();

    // Nothing in this class sets this field; it is filled only if Spring Data auditing is active
    // for this entity.
    @Schema( description = "创建人")
    @CreatedBy
    private String createBy;

    // Hibernate refreshes this on every update, which keeps the last column of idx_er_q current
    // for recency ordering.
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @Temporal(TemporalType.TIMESTAMP)
    @UpdateTimestamp
    @Schema( description = "修改时间")
    private Date lastModifyTime = new Date();

    @Schema( description = "修改人")
    @LastModifiedBy
    private String lastModifyBy;

    // Starts at 0, but because it is an Integer it can become null through the setter or the
    // all-argument constructor.
    @Schema( description = "状态")
    private Integer status = 0;

    // Deletion is recorded in this column rather than by removing the row, so reads must filter on
    // it; new objects start at 0.
    @Schema( description = "是否删除")
    private Integer delFlag = 0;

    public Long getId() {
        return this.id;
    }

    public String getAction() {
        return this.action;
    }

    public String getSource() {
        return this.source;
    }

    public String getSourceCode() {
        return this.sourceCode;
    }

    public String getCategory() {
        return this.category;
    }

    public String getSourceType() {
        return this.sourceType;
    }

    public String getTitle() {
        return this.title;
    }

    public String getContent() {
        return this.content;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isState() {
        return this.state;
    }

    public String getStaffId() {
        return this.staffId;
    }

    public String getBizStaffId() {
        return this.bizStaffId;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public String getInstId() {
        return this.instId;
    }

    public String getDefkey() {
        return this.defkey;
    }

    public String getActkey() {
        return this.actkey;
    }

    public String getBizKey() {
        return this.bizKey;
    }

    public String getStartor() {
        return this.startor;
    }

    public String getBizStartor() {
        return this.bizStartor;
    }

    public Date getCreateTime() {
        return this.createTime;
    }

    public String getCreateBy() {
        return this.createBy;
    }

    public Date getLastModifyTime() {
        return this.lastModifyTime;
    }

    public String getLastModifyBy() {
        return this.lastModifyBy;
    }

    public Integer getStatus() {
        return this.status;
    }

    public Integer getDelFlag() {
        return this.delFlag;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setAction(final String action) {
        this.action = action;
    }

    public void setSource(final String source) {
        this.source = source;
    }

    public void setSourceCode(final String sourceCode) {
        this.sourceCode = sourceCode;
    }

    public void setCategory(final String category) {
        this.category = category;
    }

    public void setSourceType(final String sourceType) {
        this.sourceType = sourceType;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setContent(final String content) {
        this.content = content;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setState(final boolean state) {
        this.state = state;
    }

    public void setStaffId(final String staffId) {
        this.staffId = staffId;
    }

    public void setBizStaffId(final String bizStaffId) {
        this.bizStaffId = bizStaffId;
    }

    public void setTaskId(final String taskId) {
        this.taskId = taskId;
    }

    public void setInstId(final String instId) {
        this.instId = instId;
    }

    public void setDefkey(final String defkey) {
        this.defkey = defkey;
    }

    public void setActkey(final String actkey) {
        this.actkey = actkey;
    }

    public void setBizKey(final String bizKey) {
        this.bizKey = bizKey;
    }

    public void setStartor(final String startor) {
        this.startor = startor;
    }

    public void setBizStartor(final String bizStartor) {
        this.bizStartor = bizStartor;
    }

    // Incoming JSON times are read as GMT+8, so 08:00:00 in the payload becomes 00:00 UTC.
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    public void setCreateTime(final Date createTime) {
        this.createTime = createTime;
    }

    public void setCreateBy(final String createBy) {
        this.createBy = createBy;
    }

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    public void setLastModifyTime(final Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setLastModifyBy(final String lastModifyBy) {
        this.lastModifyBy = lastModifyBy;
    }

    public void setStatus(final Integer status) {
        this.status = status;
    }

    public void setDelFlag(final Integer delFlag) {
        this.delFlag = delFlag;
    }

    // Every argument is assigned as given, so any nulls here replace the initializer defaults; a
    // null createTime stays null until Hibernate fills it at insert.
    public EventRemind(final Long id, final String action, final String source, final String sourceCode, final String category, final String sourceType, final String title, final String content, final String url, final boolean state, final String staffId, final String bizStaffId, final String taskId, final String instId, final String defkey, final String actkey, final String bizKey, final String startor, final String bizStartor, final Date createTime, final String createBy, final Date lastModifyTime, final String lastModifyBy, final Integer status, final Integer delFlag) {
        this.id = id;
        this.action = action;
        this.source = source;
        this.sourceCode = sourceCode;
        this.category = category;
        this.sourceType = sourceType;
        this.title = title;
        this.content = content;
        this.url = url;
        this.state = state;
        this.staffId = staffId;
        this.bizStaffId = bizStaffId;
        this.taskId = taskId;
        this.instId = instId;
        this.defkey = defkey;
        this.actkey = actkey;
        this.bizKey = bizKey;
        this.startor = startor;
        this.bizStartor = bizStartor;
        this.createTime = createTime;
        this.createBy = createBy;
        this.lastModifyTime = lastModifyTime;
        this.lastModifyBy = lastModifyBy;
        this.status = status;
        this.delFlag = delFlag;
    }

    // JPA instantiates the entity through this constructor, and the field initializers still
    // apply.
    public EventRemind() {
    }
}
