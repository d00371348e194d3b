/*
 * Maps one row of Tb_Sys_SqlScripe: a named SQL script whose text may hold several statements.
 * SqlScripeRepository finds a row by sqlName or guidString. SqlScripeServiceImpl turns sqlScripe
 * into the statement array that QueryServiceImpl executes. The version field gives optimistic
 * locking, while Hibernate keeps createTime and lastModifyTime. The Spring Data Redis @Indexed
 * marks only take effect when the entity is stored through a Redis repository.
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
import javax.persistence.Version;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.UpdateTimestamp;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.redis.core.index.Indexed;

@Entity
@Table(name = "Tb_Sys_SqlScripe")
public class SqlScripeInfo implements Serializable {
    /**
     * Assigned by the custom_id generator on persist, and holds 0 until then.
     */
    @Id
    @GenericGenerator(name = "custom_id", strategy = "com.garneno.wotu.data.jpa.IdGenerator")
    @GeneratedValue(generator = "custom_id")
    @Column(nullable = false)
    @ChangedIgnore
    @org.springframework.data.annotation.Id
    private long pk = 0;

    /**
     * JPA optimistic-lock counter starting at 1. Hibernate adds one on each update and rejects an
     * update whose version no longer matches the stored row. For example, if two edits both load
     * version 3, the second one to save fails after the first.
     */
    @Version
    @Column(nullable = false)
    @ChangedIgnore
    @Indexed
    private int version = 1;

    /**
     * Filled by Hibernate at insert. The initializer only keeps the non-null column populated
     * before persistence. JSON output uses GMT+8.
     */
    @JsonFormat(timezone = "GMT+8")
    @CreatedDate
    @Temporal(TemporalType.TIMESTAMP)
    @CreationTimestamp
    @Column(nullable = false)
    @Indexed
    private Date createTime = new Date();

    /**
     * Hibernate replaces this on insert and on each update, so a value set by hand is overwritten
     * at the next flush.
     */
    @JsonFormat(timezone = "GMT+8")
    @Temporal(TemporalType.TIMESTAMP)
    @UpdateTimestamp
    @Column(nullable = false)
    @Indexed
    private Date lastModifyTime = new Date();
    /**
     * Boxed Long, so unlike pk it can be null.
     */
    private Long fk;
    private String branchId;
    private Integer lineId;
    private String note;//备注
    /**
     * Boxed and defaulting to 0. findBySqlName and findByGuidString match rows whatever this flag
     * holds.
     */
    private Integer deleteFlag = 0;//删除标记，默认为0
    /**
     * Lookup key for findBySqlName, which returns a single entity. QueryServiceImpl also uses it
     * as the name of the DataSet it returns.
     */
    private String sqlName;//sqlName名称
    private String author;//作者
    private String module;//模块名称
    private String scriptType;//脚本类型
    private String queryDataRightCode;//query数据权限code
    /**
     * Raw script text that SqlStringUtil.split breaks into statements. getSqlStrings throws a
     * RuntimeException when the row is missing or this text is blank.
     */
    private String sqlScripe;//sql脚本
    /**
     * Lookup key for findByGuidString.
     */
    private String guidString;
    private String originalGuidString;
    private String softSystemCode;
    private String lastUpdater;
    private String tableDisplayerGuid;
    private int versionNum = 1;

    public long getPk() {
        return this.pk;
    }

    public int getVersion() {
        return this.version;
    }

    public Date getCreateTime() {
        return this.createTime;
    }

    public Date getLastModifyTime() {
        return this.lastModifyTime;
    }

    public Long getFk() {
        return this.fk;
    }

    public String getBranchId() {
        return this.branchId;
    }

    public Integer getLineId() {
        return this.lineId;
    }

    public String getNote() {
        return this.note;
    }

    public Integer getDeleteFlag() {
        return this.deleteFlag;
    }

    public String getSqlName() {
        return this.sqlName;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getModule() {
        return this.module;
    }

    public String getScriptType() {
        return this.scriptType;
    }

    public String getQueryDataRightCode() {
        return this.queryDataRightCode;
    }

    public String getSqlScripe() {
        return this.sqlScripe;
    }

    public String getGuidString() {
        return this.guidString;
    }

    public String getOriginalGuidString() {
        return this.originalGuidString;
    }

    public String getSoftSystemCode() {
        return this.softSystemCode;
    }

    public String getLastUpdater() {
        return this.lastUpdater;
    }

    public String getTableDisplayerGuid() {
        return this.tableDisplayerGuid;
    }

    public int getVersionNum() {
        return this.versionNum;
    }

    public void setPk(final long pk) {
        this.pk = pk;
    }

    public void setVersion(final int version) {
        this.version = version;
    }

    @JsonFormat(timezone = "GMT+8")
    public void setCreateTime(final Date createTime) {
        this.createTime = createTime;
    }

    @JsonFormat(timezone = "GMT+8")
    public void setLastModifyTime(final Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setFk(final Long fk) {
        this.fk = fk;
    }

    public void setBranchId(final String branchId) {
        this.branchId = branchId;
    }

    public void setLineId(final Integer lineId) {
        this.lineId = lineId;
    }

    public void setNote(final String note) {
        this.note = note;
    }

    public void setDeleteFlag(final Integer deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public void setSqlName(final String sqlName) {
        this.sqlName = sqlName;
    }

    public void setAuthor(final String author) {
        this.author = author;
    }

    public void setModule(final String module) {
        this.module = module;
    }

    public void setScriptType(final String scriptType) {
        this.scriptType = scriptType;
    }

    public void setQueryDataRightCode(final String queryDataRightCode) {
        this.queryDataRightCode = queryDataRightCode;
    }

    public void setSqlScripe(final String sqlScripe) {
        this.sqlScripe = sqlScripe;
    }

    public void setGuidString(final String guidString) {
        this.guidString = guidString;
    }

    public void setOriginalGuidString(final String originalGuidString) {
        this.originalGuidString = originalGuidString;
    }

    public void setSoftSystemCode(final String softSystemCode) {
        this.softSystemCode = softSystemCode;
    }

    public void setLastUpdater(final String lastUpdater) {
        this.lastUpdater = lastUpdater;
    }

    public void setTableDisplayerGuid(final String tableDisplayerGuid) {
        this.tableDisplayerGuid = tableDisplayerGuid;
    }

    public void setVersionNum(final int versionNum) {
        this.versionNum = versionNum;
    }


}
