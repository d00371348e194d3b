/*
 * JPA entity for tb_sys_perm_user linking a permission id to a user per row, with its own
 * generated id. Unlike the resource and role links, the user id is a String and the fields are
 * private, reachable only through the accessors.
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
@Table(name = "tb_sys_perm_user", indexes = @Index(columnList = "permId,userId", unique = true))
@Schema(title = "角色用户")
public class PermUser implements Serializable {
    @Id
    @javax.persistence.Id
    @GeneratedValue
    private Long   id;
    private Long   permId;
    private String userId;

    public Long getId() {
        return id;
    }

    public Long getPermId() {
        return permId;
    }

    public String getUserId() {
        return userId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPermId(Long permId) {
        this.permId = permId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
