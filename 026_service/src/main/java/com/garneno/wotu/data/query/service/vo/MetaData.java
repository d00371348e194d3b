package com.garneno.wotu.data.query.service.vo;

import lombok.Data;

import java.io.Serializable;

/**
 * One result column: name, label, java.sql.Types code, database type name and Java class name.
 */
@Data
public class MetaData implements Serializable {
    private String columnName;
    private String columnLabel;
    private int columnType;
    private String columnTypeName;
    private String columnClassName;
}
