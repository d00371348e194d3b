/*
 * Maps a role to tb_sys_role, indexed by category, which Bean Validation requires to be non-blank.
 * Everything else is inherited from BaseEntity.
 */
package com.garneno.wotu.sys.entity;

import com.garneno.wotu.data.jpa.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;
import javax.validation.constraints.NotBlank;

/**
 * 角色
 */
@Entity
@Schema(title = "角色")
@Table(
        name = "tb_sys_role",
        indexes = {
                @Index(name = "idx_role_category", columnList = "category")
        }
)
public class Role extends BaseEntity {

    @Schema(title = "分类")
    @NotBlank(message = "分类不能为空")
    public String category;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
