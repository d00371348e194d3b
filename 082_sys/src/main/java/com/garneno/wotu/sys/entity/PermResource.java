/*
 * JPA entity for tb_sys_perm_resource linking one permission id to one resource id per row. The
 * unique index on (permId, resourceId) rejects a second row for the same pair where the schema is
 * built from this mapping. It does not extend BaseEntity and declares its own generated id
 * instead.
 */
package com.garneno.wotu.sys.entity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Index;
import javax.persistence.Table;

import org.springframework.data.annotation.Id;

@Entity
@Table(name = "tb_sys_perm_resource", indexes = @Index(columnList = "permId,resourceId", unique = true))
@Schema(title = "权限资源")
public class PermResource implements Serializable {
    @Id
    @javax.persistence.Id
    @GeneratedValue
    private Long id;
    public Long permId;
    public Long resourceId;

    public Long getId() {
        return id;
    }

    public Long getPermId() {
        return permId;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPermId(Long permId) {
        this.permId = permId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }
}
