/*
 * Maps a project to the tb_sys_project table, with indexes for lookups by code, organization id
 * and category. Bean Validation requires an owner that is not blank and an organization id that is
 * not null, and the OpenAPI titles label each field. The fields are public and also have plain
 * getters and setters, so both routes read and write the same state.
 */
package com.garneno.wotu.sys.entity;

import com.garneno.wotu.data.jpa.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * project
 */
@Entity
@Table(name = "tb_sys_project"
    , indexes = {
    @Index(name = "idx_project_code", columnList = "code")
    , @Index(name = "idx_project_orgid", columnList = "orgId")
    , @Index(name = "idx_project_category", columnList = "category")
})
@Schema(title = "项目")
public class Project extends BaseEntity {

    @Schema(title = "负责人")
    @NotBlank(message = "负责人不能为空")
    public String owner;

    @Schema(title = "组织")
    @NotNull(message = "组织ID不能为空")
    public String orgId;

    @Schema(title = "分类")
    public String category;

    // Because this field is transient, the organization name is never stored or loaded. Code that
    // needs it for display has to set it on each loaded instance.
    @Transient
    public String orgName;

    public String getOwner() {
        return owner;
    }

    @NotNull(message = "组织ID不能为空")
    public String getOrgId() {
        return orgId;
    }

    public String getCategory() {
        return category;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setOrgId(@NotNull(message = "组织ID不能为空") String orgId) {
        this.orgId = orgId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
