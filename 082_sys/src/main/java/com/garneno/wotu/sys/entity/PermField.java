/*
 * JPA entity for tb_sys_perm_field in which each row gives, for a permission id, table and field
 * name, two integer flags for querying and editing. Identity and shared columns come from
 * BaseEntity. Public fields sit alongside getters and setters that only read or assign them.
 */
package com.garneno.wotu.sys.entity;

import com.garneno.wotu.data.jpa.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "tb_sys_perm_field")
@Schema(title = "数据权限")
public class PermField extends BaseEntity {

    @Schema(title = "权限编号")
    public Long    permId;
    @Schema(title = "表名")
    public String  tableName;
    @Schema(title = "字段名称")
    public String  fieldName;
    /**
     * The flags are primitive ints, so a new object holds 0 in both and they can never be null,
     * unlike the Long and String fields.
     */
    @Schema(title = "可查询")
    public int queryEnable;
    @Schema(title = "可编辑")
    public int editEnable;

    public Long getPermId() {
        return permId;
    }

    public String getTableName() {
        return tableName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getQueryEnable() {
        return queryEnable;
    }

    public int getEditEnable() {
        return editEnable;
    }

    public void setPermId(Long permId) {
        this.permId = permId;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setQueryEnable(int queryEnable) {
        this.queryEnable = queryEnable;
    }

    public void setEditEnable(int editEnable) {
        this.editEnable = editEnable;
    }
}
