/*
 * Gathers column metadata for named tables from DatabaseMetaData.getColumns, building a ColumnVO
 * for each result row. Oracle is queried apart: by the connection user's schema and upper-cased
 * names, since Oracle stores unquoted identifiers in upper case.
 */
package com.garneno.wotu.jdbc.utils;

import com.garneno.wotu.jdbc.ColumnVO;
import com.garneno.wotu.jdbc.DbTypeEnum;
import com.garneno.wotu.jdbc.vo.TableVO;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Reads table columns through JDBC DatabaseMetaData on a connection the caller owns.
 */
public class MetaUtils {

    /**
     * One TableVO per table found, in the order asked; a table that does not exist is left out.
     */
    @SneakyThrows
    public static List<TableVO> getTableFields(DbTypeEnum dbType, Connection conn, List<String> tableNames) {
        List<TableVO> tables = new ArrayList<>();
        DatabaseMetaData metaData = conn.getMetaData();
        String catalog = conn.getCatalog();
        String schema = null;
        // For Oracle the catalog is dropped and the schema is the upper-cased user name, so only
        // that user's tables match; other databases search the current catalog without narrowing
        // by schema.
        if (dbType == DbTypeEnum.ORACLE || dbType == DbTypeEnum.ORCL) {
            catalog = null;
            schema = metaData.getUserName().toUpperCase();
        }
        for (String tableName : tableNames) {
            String name = (dbType == DbTypeEnum.ORACLE || dbType == DbTypeEnum.ORCL) ? tableName.toUpperCase() : tableName;
            TableVO table = new TableVO();
            // The stored name stays as asked, e.g. "orders", even when Oracle was searched for
            // "ORDERS".
            table.setTableName(tableName);
            try (ResultSet rs = metaData.getColumns(catalog, schema, name, "%")) {
                while (rs.next()) {
                    ColumnVO vo = new ColumnVO();
                    vo.setColumnName(rs.getString("COLUMN_NAME"));
                    vo.setColumnType(rs.getString("TYPE_NAME"));
                    vo.setJavaSqlType(rs.getInt("DATA_TYPE"));
                    vo.setColumnSize(rs.getInt("COLUMN_SIZE"));
                    vo.setDecimalDigits(rs.getInt("DECIMAL_DIGITS"));
                    vo.setNullable(rs.getInt("NULLABLE"));
                    vo.setRemarks(rs.getString("REMARKS"));
                    vo.setColumnDef(rs.getString("COLUMN_DEF"));
                    vo.setIsAutoincrement(rs.getString("IS_AUTOINCREMENT"));
                    table.getColumns().add(vo);
                }
            }
            // getColumns returns no rows for an unknown name rather than failing, so an empty
            // column list is how a missing table shows up here.
            if (!table.getColumns().isEmpty()) {
                tables.add(table);
            }
        }
        return tables;
    }
}
