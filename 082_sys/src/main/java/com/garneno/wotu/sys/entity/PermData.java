/*
 * JPA entity for tb_sys_perm_data in which each row ties a permission id to a table name and a
 * named filter whose text is held in filterValue. Identity and shared columns come from
 * BaseEntity. The fields are public and are also reached through getters and setters that only
 * read or assign them.
 */
package com.garneno.wotu.sys.entity;

import com.garneno.wotu.data.jpa.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "tb_sys_perm_data")
@Schema(title = "数据权限")
public class PermData extends BaseEntity {

    /**
     * permId is a plain Long rather than a JPA relation, so nothing in this mapping checks that
     * the permission exists.
     */
    @Schema(title = "权限编号")
    public Long   permId;
    @Schema(title = "表名")
    public String tableName;
    @Schema(title = "过滤器名称")
    public String filterName;
    @Schema(title = "过滤器内容")
    public String filterValue;

    public Long getPermId() {
        return permId;
    }

    public String getTableName() {
        return tableName;
    }

    public String getFilterName() {
        return filterName;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public void setPermId(Long permId) {
        this.permId = permId;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }
}
