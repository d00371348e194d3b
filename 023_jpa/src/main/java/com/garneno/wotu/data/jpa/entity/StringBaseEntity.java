/*
 * Mapped superclass that gives entities a generated string id, a code and a name, an
 * optimistic-lock version, creation and modification times and users, and status and delete flags,
 * with plain getters and setters. The id comes from IdGenerator, which returns its numeric id as
 * text because this id type is String. Schema annotations feed OpenAPI metadata such as order and
 * form type. JsonFormat fixes how the two timestamps are written to and read from JSON.
 */
package com.garneno.wotu.data.jpa.entity;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.extensions.Extension;
import io.swagger.v3.oas.annotations.extensions.ExtensionProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Version;

import java.io.Serializable;
import java.util.Date;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.UpdateTimestamp;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.Id;

@MappedSuperclass
public class StringBaseEntity implements Serializable {

    /**
     * Carries both the Spring Data and the JPA id annotations so both layers see the same key; the
     * custom_id generator points to IdGenerator by class name.
     */
    @Id
    @javax.persistence.Id
    @Schema(title = "Id", extensions = {@Extension(properties = {@ExtensionProperty(name = "order", value = "1"), @ExtensionProperty(name = "formType", value = "hidden"), @ExtensionProperty(name = "help", value = "")})})
    @GenericGenerator(name = "custom_id", strategy = "com.garneno.wotu.data.jpa.IdGenerator")
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "custom_id")
    private String id;

    @Schema(title = "编码")
    private String code;

    @Schema(title = "名称")
    private String name;


    /**
     * Starts at 1 and is advanced by the JPA provider on each update; an update that carries a
     * stale version fails with an optimistic-lock exception instead of overwriting newer data.
     */
    @Schema(title = "乐观锁", extensions = {@Extension(properties = {@ExtensionProperty(name = "order", value = "1"), @ExtensionProperty(name = "formType", value = "hidden"), @ExtensionProperty(name = "help", value = "")})})
    @Version
    private Integer version = 1;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @CreatedDate
    @Temporal(TemporalType.TIMESTAMP)
    @CreationTimestamp
    @Schema(title = "创建时间", extensions = {@Extension(properties = {@ExtensionProperty(name = "order", value = "1"), @ExtensionProperty(name = "formType", value = "hidden"), @ExtensionProperty(name = "help", value = "")})})
    private Date createTime = new Date();

    @Schema(title = "创建人", extensions = {@Extension(properties = {@ExtensionProperty(name = "order", value = "1"), @ExtensionProperty(name = "formType", value = "hidden"), @ExtensionProperty(name = "help", value = "")})})
    private String createBy;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @Temporal(TemporalType.TIMESTAMP)
    @UpdateTimestamp
    @Schema(title = "修改时间", extensions = {@Extension(properties = {@ExtensionProperty(name = "order", value = "1"), @ExtensionProperty(name = "formType", value = "hidden"), @ExtensionProperty(name = "help", value = "")})})
    private Date lastModifyTime = new Date();

    @Schema(title = "修改人", extensions = {@Extension(properties = {@ExtensionProperty(name = "order", value = "1"), @ExtensionProperty(name = "formType", value = "hidden"), @ExtensionProperty(name = "help", value = "")})})
    private String lastModifyBy;

    /**
     * Both status and delFlag default to 0, carry a checkbox form type, and use order 99, which
     * places them after the fields with order 1.
     */
    @Schema(title = "状态", extensions = {@Extension(properties = {@ExtensionProperty(name = "order", value = "99"), @ExtensionProperty(name = "formType", value = "checkbox"), @ExtensionProperty(name = "help", value = "")})})
    private Integer status = 0;

    @Schema(title = "是否删除", extensions = {@Extension(properties = {@ExtensionProperty(name = "order", value = "99"), @ExtensionProperty(name = "formType", value = "checkbox"), @ExtensionProperty(name = "help", value = "")})})
    private Integer delFlag = 0;


    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }


    public Integer getVersion() {
        return version;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getCreateBy() {
        return createBy;
    }

    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    public String getLastModifyBy() {
        return lastModifyBy;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getDelFlag() {
        return delFlag;
    }



    public void setId(String id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setVersion(Integer version) {
        this.version = version;
    }



    /**
     * Repeats the field's format on the setter so that JSON input for this property is parsed with
     * the same pattern and time zone.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }


    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    /**
     * Applies the field's pattern and time zone when this value is read from JSON.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }


    public void setLastModifyBy(String lastModifyBy) {
        this.lastModifyBy = lastModifyBy;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setDelFlag(Integer delFlag) {
        this.delFlag = delFlag;
    }
}
