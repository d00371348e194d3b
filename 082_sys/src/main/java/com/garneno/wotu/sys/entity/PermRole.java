/*
 * JPA entity for tb_sys_perm_role linking one permission id to one role id per row, with its own
 * generated id rather than BaseEntity. The unique index on (permId, roleId) keeps a pair from
 * being stored twice where the schema follows this mapping.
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
@Table(name = "tb_sys_perm_role", indexes = @Index(columnList = "permId,roleId", unique = true))
@Schema(title = "角色权限")
public class PermRole implements Serializable {
    @Id
    @javax.persistence.Id
    @GeneratedValue
    private Long id;
    /**
     * Both ids are bare Longs with no JPA relation, so deleting a permission or role leaves these
     * rows untouched.
     */
    public Long permId;
    public Long roleId;

    public Long getId() {
        return id;
    }

    public Long getPermId() {
        return permId;

    }

    public Long getRoleId() {
        return roleId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPermId(Long permId) {
        this.permId = permId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }
}
