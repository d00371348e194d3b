package com.garneno.wotu.jdbc;

import com.garneno.wotu.jdbc.utils.ColumnUtils;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * A column of a table or of a query: name, database type name and the JDBC metadata.
 */
@Data
@NoArgsConstructor
public class ColumnVO implements Serializable {
    private String columnName;
    private String columnType;
    private int javaSqlType;
    private int columnSize;
    private int decimalDigits;
    private int nullable;
    private String remarks;
    private String columnDef;
    private String isAutoincrement;

    public ColumnVO(String columnName, String columnType) {
        this.columnName = columnName;
        this.columnType = columnType;
    }

    /**
     * Java type name for javaSqlType, "" when the code is not mapped.
     */
    public String getJavaType() {
        return ColumnUtils.getJavaType(javaSqlType);
    }
}
