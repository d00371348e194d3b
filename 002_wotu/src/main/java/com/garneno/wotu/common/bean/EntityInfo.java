package com.garneno.wotu.common.bean;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 生成实体的参数, 属性名即模板变量名
 */
@Data
public class EntityInfo {
    //源码根路径
    private String sysPath;
    //类名
    private String classSimpleName;
    //主键类型
    private String primaryKeyType;
    //描述
    private String description;
    //作者
    private String author;
    //实体包名
    private String entityPackage;
    //dao包名
    private String daoPackage;
    //字段, 每项的键同 ColumnInfo
    private List<Map<String, Object>> columns;
}
