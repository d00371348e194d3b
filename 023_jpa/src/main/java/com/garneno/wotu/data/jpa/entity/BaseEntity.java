/*
 * Mapped superclass giving entities a Long id, code, name, optimistic-lock version, audit fields
 * and status flags. The id comes from the generator class registered as custom_id, the four audit
 * fields from Spring Data auditing, and dates go to JSON as yyyy-MM-dd HH:mm:ss in GMT+8.
 */
package com.garneno.wotu.data.jpa.entity;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Version;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.GenericGenerator;
import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedBy;
import org.springframework.data.annotation.LastModifiedDate;

/**
 * 长整型主键的实体基类：主键由 IdGenerator 生成，审计字段由 JPA 审计填充
 */
@Getter
@Setter
@MappedSuperclass
public class BaseEntity implements Serializable {

    /**
     * Hibernate resolves generator custom_id to the class named in strategy and calls it when the
     * entity is persisted.
     */
    @Id
    @Schema(title = "Id")
    @GenericGenerator(name = "custom_id", strategy = "com.garneno.wotu.data.jpa.IdGenerator")
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "custom_id")
    private Long id;

    @Schema(title = "编码")
    private String code;

    @Schema(title = "名称")
    private String name;

    /**
     * JPA raises it on each update and rejects an update made with a stale value by throwing an
     * optimistic lock exception; new objects start at 1.
     */
    @Version
    @Schema(title = "乐观锁")
    private Integer version = 1;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @CreatedDate
    @Temporal(TemporalType.TIMESTAMP)
    @Schema(title = "创建时间")
    private Date createTime;

    @CreatedBy
    @Schema(title = "创建人")
    private String createBy;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @LastModifiedDate
    @Temporal(TemporalType.TIMESTAMP)
    @Schema(title = "修改时间")
    private Date lastModifyTime;

    @LastModifiedBy
    @Schema(title = "修改人")
    private String lastModifyBy;

    /**
     * Status and the deletion flag both start at 0 for new objects.
     */
    @Schema(title = "状态")
    private Integer status = 0;

    @Schema(title = "是否删除")
    private Integer delFlag = 0;
}
