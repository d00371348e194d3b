package com.garneno.wotu.common.bean;

import lombok.Data;

@Data
public class ColumnInfo {
    //字段名称
    private String columnName;
    //字段类型
    private String dataType;
    //字段默认值
    private String columnDefault;
    //是否为空
    private String isNullable;
    //字段注释
    private String columnComment;
    //自定义模板用字段
    private String customCol;
    //多表关联1
    private String leftEntityName;
    //多表关联2
    private String leftColumnName;
    //多表关联3
    private String rightEntityName;
    //多表关联4
    private String rightColumnName;
    //多表关联5
    private String relation;
    //多表关联6
    private String targetEntity;
    //多表关联7
    private String fetch;
    //多表关联8
    private String cascade;
    //多表关联9
    private String orphanRemoval;
    //多表关联10
    private String fetchMode;
    //多表关联11
    private String joinColumnName;
}
