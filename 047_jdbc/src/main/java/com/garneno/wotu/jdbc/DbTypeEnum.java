/*
 * Database kinds, each with a lookup code and a desc naming its engine, so aliases share a desc:
 * CH and CLICKHOUSE both give "clickhouse", and ORCL and ORACLE both give "oracle". get and
 * getDesc scan values() in declaration order and compare code with equals. An unknown or null code
 * returns null.
 */
package com.garneno.wotu.jdbc;

import java.io.Serializable;

public enum DbTypeEnum implements Serializable {
    ORACLE("oracle","oracle"),
    MYSQL("mysql","mysql"),
    MSSQL("mssql","mssql"),
    CH("ch","clickhouse"),
    ORCL("orcl", "oracle"),
    CLICKHOUSE("clickhouse", "clickhouse"),
    HIVE("hive", "hive");

    private String code;
    private String desc;

    DbTypeEnum(String code, String desc) {
        this.desc = desc;
        this.code = code;
    }
    public static String getDesc(String code) {
        for (DbTypeEnum dbTypeEnum : DbTypeEnum.values()) {
            if (dbTypeEnum.getCode().equals(code)) {
                return dbTypeEnum.getDesc();
            }
        }
        return null;
    }

    public static DbTypeEnum get(String code){
        for (DbTypeEnum dbTypeEnum : DbTypeEnum.values()) {
            if (dbTypeEnum.getCode().equals(code)) {
                return dbTypeEnum;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }
    public String getDesc() {
        return desc;
    }

}
