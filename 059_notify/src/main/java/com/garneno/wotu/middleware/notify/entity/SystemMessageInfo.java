package com.garneno.wotu.middleware.notify.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.garneno.wotu.data.annotation.ChangedIgnore;
import com.garneno.wotu.data.jpa.annotation.RepositoryBean;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.UpdateTimestamp;
import org.springframework.data.annotation.CreatedDate;

/**
 * 系统消息实体类
 **/
@Schema(title = "信息提醒实体类")
@Table(name = "TB_SYS_SYSTEMMESSAGE")
@Entity
@RepositoryBean("systemMessageRepository")
public class SystemMessageInfo implements Serializable{

    @Id
    @GenericGenerator(name = "custom_id", strategy = "com.garneno.wotu.data.jpa.IdGenerator")
    @GeneratedValue(generator = "custom_id")
    @Column(nullable = false)
    @ChangedIgnore
    @org.springframework.data.annotation.Id
    private long pk = 0;

    @Schema(name = "title", title = "标题", description = "标题", maxLength = 500)
    private String title;

    @Schema(name = "staffId", title = "人员ID", description = "人员ID", maxLength = 11)
    @Column(name = "staffid")
    private String staffId;

    @Schema(name = "action", title = "窗体action", description = "窗体action", maxLength = 50)
    private String action;

    @Schema(name = "message", title = "消息内容", description = "消息内容", maxLength = 500)
    private String message;

    @Schema(name = "category", title = "消息类型", description = "消息类型", maxLength = 50)
    private String category;

    @Schema(name = "sendCommandAction", title = "跳转页面action", description = "跳转页面action", maxLength = 100)
    private String sendCommandAction;

    @JsonFormat(timezone = "GMT+8")
    @CreatedDate
    @Temporal(TemporalType.TIMESTAMP)
    @CreationTimestamp
    @Column(nullable = false)
    //创建时间
    private Date createTime = new Date();

    @JsonFormat(timezone = "GMT+8")
    @Temporal(TemporalType.TIMESTAMP)
    @UpdateTimestamp
    @Column(nullable = false)
    //最后修改时间
    private Date lastModifyTime = new Date();

    @Schema(name = "note", title = "备注", description = "备注", maxLength = 200)
    private String note;

    @Schema(name = "state", title = "消息状态", description = "消息状态 0未读 1已读")
    private Integer state = 0;

    public long getPk() {
        return pk;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSendCommandAction() {
        return sendCommandAction;
    }

    public void setSendCommandAction(String sendCommandAction) {
        this.sendCommandAction = sendCommandAction;
    }

    public Date getCreateTime() {
        return createTime;
    }

    @JsonFormat(timezone = "GMT+8")
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    @JsonFormat(timezone = "GMT+8")
    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
