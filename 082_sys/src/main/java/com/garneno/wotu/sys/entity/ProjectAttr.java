/*
 * Stores a named value that belongs to a project in tb_sys_project_attr. It declares its own
 * generated Long id, version, status, delete flag and audit fields instead of extending a shared
 * base type. Bean Validation requires name and projectid to be neither null nor blank, limits val
 * to 500 characters, and limits createby and lastmodifyby to 100. There are no lifecycle callbacks
 * or auditing annotations, so callers fill the audit and status fields through the plain setters
 * before saving.
 */
package com.garneno.wotu.sys.entity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Table;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.validator.constraints.Length;
import org.springframework.data.annotation.Id;

/**
 * 项目属性
 *
 */
@Entity
@Schema(title = "项目属性", description = "")
@Table(name = "tb_sys_project_attr")
public class ProjectAttr implements Serializable, Cloneable {

    /**
     * The id carries both the Spring Data and the JPA identity markers. At persist time JPA takes
     * its value from the generator registered as custom_id, whose strategy is the IdGenerator
     * class named in the annotation. GenerationType.AUTO with an explicit generator name means
     * that custom generator is used rather than a provider default.
     */
    @Id
    @javax.persistence.Id
    @GenericGenerator(name = "custom_id", strategy = "com.garneno.wotu.data.jpa.IdGenerator")
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "custom_id")
    @Schema(title = "id", description = "")
    @NotNull
    private Long id;

    /**
     * 乐观锁
     */
    @Schema(title = "乐观锁", description = "")
    private Integer version;

    /**
     * 名称
     */
    @Schema(title = "名称", description = "")
    @NotNull
    @NotBlank
    private String name;

    /**
     * 状态
     */
    @Schema(title = "状态", description = "")
    private Integer status;

    /**
     * 值
     */
    @Schema(title = "值", description = "")
    @Length(max = 500)
    private String val;

    /**
     * 编码
     */
    @Schema(title = "编码", description = "")
    private String code;

    /**
     * 是否删除
     */
    @Schema(title = "是否删除", description = "")
    private Integer delflag;

    /**
     * 创建人
     */
    @Schema(title = "创建人", description = "")
    @Length(max = 100)
    private String createby;

    /**
     * 创建时间
     */
    @Schema(title = "创建时间", description = "")
    private Date createtime;

    /**
     * 更新人
     */
    @Schema(title = "更新人", description = "")
    @Length(max = 100)
    private String lastmodifyby;

    /**
     * 更新时间
     */
    @Schema(title = "更新时间", description = "")
    private Date lastmodifytime;

    /**
     * 项目id
     */
    @Schema(title = "项目id", description = "")
    @NotNull
    @NotBlank
    private String projectid;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Any value is accepted here. The entity has no filter annotation, so rows whose flag marks
     * them deleted are still returned by ordinary queries unless the query itself excludes them.
     */
    public Integer getDelflag() {
        return delflag;
    }

    public void setDelflag(Integer delflag) {
        this.delflag = delflag;
    }

    public String getCreateby() {
        return createby;
    }

    public void setCreateby(String createby) {
        this.createby = createby;
    }

    public Date getCreatetime() {
        return createtime;
    }

    /**
     * Nothing in this class stamps the creation or update time. Whatever saves the row must set
     * createtime and lastmodifytime itself, or they are stored as null.
     */
    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public String getLastmodifyby() {
        return lastmodifyby;
    }

    public void setLastmodifyby(String lastmodifyby) {
        this.lastmodifyby = lastmodifyby;
    }

    public Date getLastmodifytime() {
        return lastmodifytime;
    }

    public void setLastmodifytime(Date lastmodifytime) {
        this.lastmodifytime = lastmodifytime;
    }

    /**
     * The project link is a String here and must be neither null nor blank. Resource holds its
     * project as a Long, so a value copied between the two types has to be converted.
     */
    public String getProjectid() {
        return projectid;
    }

    public void setProjectid(String projectid) {
        this.projectid = projectid;
    }
}
