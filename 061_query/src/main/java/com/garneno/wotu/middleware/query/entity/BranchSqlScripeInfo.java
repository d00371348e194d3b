/*
 * Maps one row of TB_SYS_BRANCHSQLSCRIPE: a SQL script text tied to a branchId and, through
 * stdQuerySqlGuid or queryExtPk, to another query record. BranchSqlScripeRepository reads one row
 * by either of those keys paired with branchId. Hibernate fills the timestamps on insert and
 * update. The field initializers only supply values before that happens.
 */
package com.garneno.wotu.middleware.query.entity;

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

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.UpdateTimestamp;
import org.springframework.data.annotation.CreatedDate;

@Entity
@Table(name = "TB_SYS_BRANCHSQLSCRIPE")
public class BranchSqlScripeInfo implements Serializable {
    /**
     * Assigned by the custom_id generator when the entity is persisted, and holds 0 until then.
     * Both the JPA and the Spring Data id annotations point at this field.
     */
    @Id
    @GenericGenerator(name = "custom_id", strategy = "com.garneno.wotu.data.jpa.IdGenerator")
    @GeneratedValue(generator = "custom_id")
    @Column(nullable = false)
    @ChangedIgnore
    @org.springframework.data.annotation.Id
    private long pk = 0;

    /**
     * Set by Hibernate when the row is inserted. The new Date() initializer keeps the non-null
     * column populated before that. Written to JSON in the GMT+8 zone.
     */
    @JsonFormat(timezone = "GMT+8")
    @CreatedDate
    @Temporal(TemporalType.TIMESTAMP)
    @CreationTimestamp
    @Column(nullable = false)
    private Date createTime = new Date();

    /**
     * Hibernate replaces this on insert and on each update, so a value set through the setter is
     * overwritten at the next flush.
     */
    @JsonFormat(timezone = "GMT+8")
    @Temporal(TemporalType.TIMESTAMP)
    @UpdateTimestamp
    @Column(nullable = false)
    private Date lastModifyTime = new Date();
    private String branchId;
    private String note;//备注
    /**
     * Primitive, so an unset value is 0. findByQueryExtPkAndBranchId matches on it together with
     * branchId.
     */
    private long queryExtPk;
    private String opId;//操作员
    private String opName;//操作人员姓名
    private String stdQuerySqlGuid;
    private String branchQuerySqlGuid;
    private String sqlScripe;
    /**
     * Primitive int, stored as 0 unless set.
     */
    private int isActive;//是否有效

    public long getPk() {
        return this.pk;
    }

    public Date getCreateTime() {
        return this.createTime;
    }

    public Date getLastModifyTime() {
        return this.lastModifyTime;
    }

    public String getBranchId() {
        return this.branchId;
    }

    public String getNote() {
        return this.note;
    }

    public long getQueryExtPk() {
        return this.queryExtPk;
    }

    public String getOpId() {
        return this.opId;
    }

    public String getOpName() {
        return this.opName;
    }

    public String getStdQuerySqlGuid() {
        return this.stdQuerySqlGuid;
    }

    public String getBranchQuerySqlGuid() {
        return this.branchQuerySqlGuid;
    }

    public String getSqlScripe() {
        return this.sqlScripe;
    }

    public int getIsActive() {
        return this.isActive;
    }

    public void setPk(final long pk) {
        this.pk = pk;
    }

    /**
     * Putting the annotation on the setter applies GMT+8 when JSON input is read into this field
     * as well.
     */
    @JsonFormat(timezone = "GMT+8")
    public void setCreateTime(final Date createTime) {
        this.createTime = createTime;
    }

    @JsonFormat(timezone = "GMT+8")
    public void setLastModifyTime(final Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setBranchId(final String branchId) {
        this.branchId = branchId;
    }

    public void setNote(final String note) {
        this.note = note;
    }

    public void setQueryExtPk(final long queryExtPk) {
        this.queryExtPk = queryExtPk;
    }

    public void setOpId(final String opId) {
        this.opId = opId;
    }

    public void setOpName(final String opName) {
        this.opName = opName;
    }

    public void setStdQuerySqlGuid(final String stdQuerySqlGuid) {
        this.stdQuerySqlGuid = stdQuerySqlGuid;
    }

    public void setBranchQuerySqlGuid(final String branchQuerySqlGuid) {
        this.branchQuerySqlGuid = branchQuerySqlGuid;
    }

    public void setSqlScripe(final String sqlScripe) {
        this.sqlScripe = sqlScripe;
    }

    public void setIsActive(final int isActive) {
        this.isActive = isActive;
    }

}
