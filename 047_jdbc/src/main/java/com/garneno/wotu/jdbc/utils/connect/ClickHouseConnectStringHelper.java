/*
 * Reads SERVER, PORT, DATABASE, USERID and PWD from a semicolon-separated key=value string to
 * build a ClickHouse JDBC URL, user name and password, each getter delegating the lookup to
 * getProd, which returns "" when no segment matches.
 */
package com.garneno.wotu.jdbc.utils.connect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClickHouseConnectStringHelper {
    private static final Logger log = LoggerFactory.getLogger(ClickHouseConnectStringHelper.class);

    /*
    获取数据库连接串
     */
    public static String getUrl(String connStr) {
        String server = getProd(connStr, "SERVER");
        String port = getProd(connStr, "PORT");
        String database = getProd(connStr, "DATABASE");
        String url = "jdbc:clickhouse://" +
                server + ":" +
                port + "/" +
                database;
        return url;
    }

    /**
     * 获取用户名
     */
    public static String getUsername(String connStr) {
        String userName = getProd(connStr, "USERID");
        return userName;
    }

    /**
     * 获取密码
     */
    public static String getPassword(String connStr) {
        String password = getProd(connStr, "PWD");
        return password;
    }

    private static String getProd(String text, String tag) {
        String password = "";
        String[] arr = text.split(";");
        for (String s : arr) {
            // Only the segment is upper-cased, not the tag, so tags must be passed in upper case;
            // the first segment containing the tag anywhere wins.
            if (s.toUpperCase().indexOf(tag) != -1) {
                // Splitting at the first = only keeps "a=b" for "PWD=a=b"; a matching segment
                // without = throws ArrayIndexOutOfBoundsException.
                password = s.split("=", 2)[1];
                break;
            }
        }
        return password;
    }
}
