/*
 * Static helpers that classify JDBC type codes from java.sql.Types. They map a code to a Java type
 * name, test whether it is numeric or takes no length, and check whether a column name is in a key
 * list regardless of case.
 */
package com.garneno.wotu.jdbc.utils;

import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class ColumnUtils {
    /**
     * Matches case-insensitively, so keys ["ID"] and column "id" give true; a null element or a
     * null columnName throws.
     */
    public static Boolean getIsPrimaryKey(List<String> keys, String columnName) {
        return keys.stream().filter(c -> c.toUpperCase().equals(columnName.toUpperCase())).collect(Collectors.toList()).size() > 0;
    }

    /**
     * Returns the Java type name as text, for example "java.math.BigDecimal" for DECIMAL; any code
     * not listed, such as CLOB, yields the empty string.
     */
    public static String getJavaType(int javaSqlType) {
        String javaType = "";
        switch (javaSqlType) {
            case Types.BIT:
                javaType = "boolean";
                break;
            case Types.TINYINT:
                javaType = "byte";
                break;
            case Types.BIGINT:
                javaType = "long";
                break;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                javaType = "byte[]";
                break;
            case Types.SMALLINT:
                javaType = "short";
                break;
            case Types.INTEGER:
                javaType = "int";
                break;
            // SQL FLOAT is double precision like DOUBLE, while REAL is single precision.
            case Types.DOUBLE:
            case Types.FLOAT:
                javaType = "double";
                break;
            case Types.REAL:
                javaType = "float";
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                javaType = "java.math.BigDecimal";
                break;
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                javaType = "String";
                break;
            case Types.DATE:
                javaType = "java.sql.Date";
                break;
            case Types.TIME:
                javaType = "java.sql.Time";
                break;
            case Types.TIMESTAMP:
                javaType = "java.sql.Timestamp";
                break;
            default:
                break;
        }
        return javaType;
    }

    /**
     * Lists the nine numeric codes; BIT is not counted as a number.
     */
    public static boolean isNumberType(int javaSqlType) {
        List<Integer> list = Arrays.asList(Types.NUMERIC, Types.DECIMAL, Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.REAL, Types.FLOAT, Types.DOUBLE);
        return list.stream().filter(c -> c.intValue() == javaSqlType).collect(Collectors.toList()).size() > 0;
    }

    /**
     * True for date/time, LOB and LONGVARCHAR/LONGVARBINARY codes, the types whose definition
     * carries no length.
     */
    public static boolean withoutLenDataType(int dataType) {
        int[] array = new int[]{Types.DATE, Types.TIMESTAMP, Types.TIME, Types.TIME_WITH_TIMEZONE,
                Types.TIMESTAMP_WITH_TIMEZONE, Types.CLOB, Types.BLOB, Types.NCLOB, Types.LONGVARCHAR, Types.LONGVARBINARY};
        for (int item : array) {
            if (item == dataType) {
                return true;
            }
        }
        return false;
    }
}
