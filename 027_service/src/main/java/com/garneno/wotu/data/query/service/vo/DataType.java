/*
 * Names of the parameter types that receive special binding when query parameters are converted
 * for execution.
 */
package com.garneno.wotu.data.query.service.vo;

/**
 * 数据类型定义
 */
public class DataType {

    public static final String DateTime = "DateTime";

    public static final String Date = "Date";

    public static final String Clob = "Clob";

    public static final String Str = "String";

    public static final String SysStr = "System.String";
}
