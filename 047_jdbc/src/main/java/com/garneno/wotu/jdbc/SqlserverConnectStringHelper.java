/*
 * Builds a jTDS SQL Server URL, a user name and a password from a semicolon-separated connection
 * string. Each value tries a primary key first and a fallback key when the first result comes back
 * blank. All lookups go through getProd, which scans the parts in order.
 */
package com.garneno.wotu.jdbc;

import com.garneno.wotu.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SQLServer连接字符串解析
 */
public class SqlserverConnectStringHelper {
    private static final Logger log = LoggerFactory.getLogger(SqlserverConnectStringHelper.class);


    public static String getUrl(String connStr) {
        String server = getProd(connStr, "SERVER");
        if (StringUtils.isBlank(server)) {
            server = getProd(connStr, "SOURCE");
        }
        String port = "1433";

        String database = getProd(connStr, "DATABASE");
        if (StringUtils.isBlank(database)) {
            database = getProd(connStr, "CATALOG");
        }

        //这是jtds的方式
        String url = "jdbc:jtds:sqlserver://" + server + ":" + port + ";DatabaseName=" + database;
        return url;
    }

    public static String getUsername(String connStr) {
        // UID is tried first, then "User ID". The broader "ID" fallback matches any key containing it.
        String userName = getProd(connStr, "UID");
        if (StringUtils.isBlank(userName)) {
            userName = getProd(connStr, "USER ID");
        }
        if (StringUtils.isBlank(userName)) {
            userName = getProd(connStr, "ID");
        }
        return userName;
    }

    public static String getPassword(String connStr) {
        String password = getProd(connStr, "PWD");
        if (StringUtils.isBlank(password)) {
            password = getProd(connStr, "PASSWORD");
        }
        return password;
    }

    private static String getProd(String text, String tag) {
        String password = "";
        String[] arr = text.split(";");
        for (String s : arr) {
            // A part matches when the tag appears anywhere in its upper-cased text, in the key or
            // the value, and the first match wins. A matching part without = throws
            // ArrayIndexOutOfBoundsException, and no match returns an empty string, which sets off
            // the callers' fallbacks.
            if (s.toUpperCase().indexOf(tag) != -1) {
                password = s.split("=", 2)[1];
                break;
            }
        }
        return password;
    }
}
