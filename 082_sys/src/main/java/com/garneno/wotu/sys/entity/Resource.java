/*
 * Maps a resource to tb_sys_resource, with one composite index on projectId and status for
 * per-project queries. Resources form a tree. Only the parent id is persisted, and the transient
 * childList and path fields hold the assembled tree and a computed path in memory.
 */
package com.garneno.wotu.sys.entity;

import com.garneno.wotu.data.jpa.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * 资源
 */
@Entity
@Schema(title = "资源")
@Table(name = "tb_sys_resource"
        , indexes = {
        @Index(name = "idx_resource_projectid_status", columnList = "projectId, status")
})
public class Resource extends BaseEntity {

    @Schema(title = "类型")
    @NotBlank(message = "类型不能为空")
    public String type;

    // Only the parent's id is stored, with no JPA association. Loading a resource therefore never
    // loads its parent, and building the tree means matching parentId values against ids.
    @Schema(title = "父级")
    public Long parentId;

    @Schema(title = "URI")
    public String uri;

    @Schema(title = "图标")
    public String icon;

    // New instances built in Java start with order 0. An instance loaded from a row whose column
    // is null gets null here, so code that sorts by ord must handle null.
    @Schema(title = "排序")
    public Integer ord = 0;

    @Schema(title = "项目")
    @NotNull(message = "项目ID不能为空")
    public Long projectId;

    // Any Integer is accepted. Nothing in this class restricts the value to the dictionary codes
    // listed in the schema title.
    @Schema(title = "操作。字典：1：读，2：写，3：读写")
    public Integer act;

    @Schema(title = "规则")
    public Long ruleId;

    @Transient
    @Schema(title = "路径")
    public String path;

    // The list starts empty, so a fresh instance returns an empty list rather than null. The
    // getter hands back the live list, so adding to it changes this resource. setChildList can
    // still replace the list with null.
    @Transient
    private List<Resource> childList = new ArrayList<>();

    public String getType() {
        return type;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getUri() {
        return uri;
    }

    public String getIcon() {
        return icon;
    }

    public Integer getOrd() {
        return ord;
    }

    @NotNull(message = "项目ID不能为空")
    public Long getProjectId() {
        return projectId;
    }

    public Integer getAct() {
        return act;
    }

    public Long getRuleId() {
        return ruleId;
    }

    public String getPath() {
        return path;
    }

    public List<Resource> getChildList() {
        return childList;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setOrd(Integer ord) {
        this.ord = ord;
    }

    public void setProjectId(@NotNull(message = "项目ID不能为空") Long projectId) {
        this.projectId = projectId;
    }

    public void setAct(Integer act) {
        this.act = act;
    }

    public void setRuleId(Long ruleId) {
        this.ruleId = ruleId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setChildList(List<Resource> childList) {
        this.childList = childList;
    }
}
