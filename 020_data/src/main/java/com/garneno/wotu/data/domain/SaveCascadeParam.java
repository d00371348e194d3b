/*
 * Holds options for a cascading save: tables to skip, and whether inserts set primary keys.
 */
package com.garneno.wotu.data.domain;

import lombok.Data;

/**
 * Lombok generates the flag's accessors as isAddWithPk() and setAddWithPk(), without a doubled
 * prefix.
 */
@Data
public class SaveCascadeParam {

    /**
     * 忽略的表
     */
    private String[] ignoreTables;

    /**
     * 新增时设置主键值
     */
    private boolean isAddWithPk = false;
}
