/*
 * JPA entity for table TB_SYS_BPM_CFG_AUDIT_EXP that stores a name and an expKey for each startId,
 * and the column mapping makes startId unique and required. A custom Hibernate generator assigns
 * the primary key. The version field drives optimistic locking, and Hibernate fills the two
 * timestamps on insert and update. The accessors are plain get/set pairs with no checks.
 */
package com.garneno.wotu.camunda.bpm.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.garneno.wotu.data.annotation.ChangedIgnore;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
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
import org.springframework.data.redis.core.index.Indexed;

@Entity
@Table(name = "TB_SYS_BPM_CFG_AUDIT_EXP")
public class BpmCfgAuditStdExpEntity implements Serializable{

    /**
     * pk stays 0 until the generator registered as custom_id assigns it on persist. The generator
     * class is named only in this string, so the compiler will not catch it if that class is moved
     * or renamed.
     */
    @Id
    @GenericGenerator(name = "custom_id", strategy = "com.garneno.wotu.data.jpa.IdGenerator")
    @GeneratedValue(generator = "custom_id")
    private long pk = 0;

    @Version
    @Column(nullable = false)
    @ChangedIgnore
    @Indexed
    private int version = 1;

    @JsonFormat(timezone = "GMT+8")
    @CreatedDate
    @Temporal(TemporalType.TIMESTAMP)
    @CreationTimestamp
    @Column(nullable = false)
    @Indexed
    private Date createTime = new Date();

    @JsonFormat(timezone = "GMT+8")
    @Temporal(TemporalType.TIMESTAMP)
    @UpdateTimestamp
    @Column(nullable = false)
    @Indexed
    private Date lastModifyTime = new Date();

    private long fk = 0;

    private int deleteFlag = 0;

    /**
     * Unique and non-null. Saving a second row with the same startId, or a row with startId null,
     * is rejected by the database constraint.
     */
    @Column(nullable = false, unique = true)
    private String startId;
    private String name;
    private String expKey;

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

    public long getFk() {
        return fk;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public String getStartId() {
        return startId;
    }

    public String getName() {
        return name;
    }

    public String getExpKey() {
        return expKey;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Repeats the field's GMT+8 zone on the setter so that JSON input is read in the same zone as
     * JSON output.
     */
    @JsonFormat(timezone = "GMT+8")
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    @JsonFormat(timezone = "GMT+8")
    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setFk(long fk) {
        this.fk = fk;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public void setStartId(String startId) {
        this.startId = startId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExpKey(String expKey) {
        this.expKey = expKey;
    }
}
