/*
 * Opens JDBC connections for MySQL, Oracle, SQL Server and ClickHouse, either from a connection
 * string with an explicit DbTypeEnum or from a ConnectionInfo whose URL decides the type. Each
 * public entry point switches on the type to a private helper that loads a driver class with
 * Class.forName and then asks DriverManager for a connection. The helpers catch every exception,
 * log it and return null. The public methods turn that null into a RuntimeException, so callers
 * get either a connection or an unchecked exception. The class keeps no state besides its logger.
 */
package com.garneno.wotu.jdbc;

import com.garneno.wotu.StringUtils;
import com.garneno.wotu.Tuple;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.jdbc.utils.connect.MysqlConnectStringHelper;
import com.garneno.wotu.jdbc.utils.connect.OracleConnectStringHelper;
import com.garneno.wotu.jdbc.utils.connect.SqlserverConnectStringHelper;

import java.sql.Connection;
import java.sql.DriverManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionFactory {
    private static final Logger log = LoggerFactory.getLogger(ConnectionFactory.class);


    /**
     * Connection-string route: the helper for the type parses URL, user name and password out of
     * connStr. Types with no case here (CH, HIVE) fall to default and raise the RuntimeException.
     * A null dbType fails at the switch itself with a NullPointerException.
     */
    public static Connection getConnection(DbTypeEnum dbType, String connStr) {
        Connection conn = null;
        switch (dbType) {
            case MYSQL:
                conn = getMySqlConnection(connStr);
                break;
            case ORCL:
            case ORACLE:
                conn = getOracleConnection(connStr);
                break;
            case MSSQL:
                conn = getSqlServerConnection(connStr);
                break;
            case CLICKHOUSE:
                conn = getClickHouseConnection(connStr);
                break;
            default:
                conn = null;
                break;
        }
        if (conn == null) {
            throw new RuntimeException("数据库连接异常！");
        }
        return conn;
    }

    /**
     * URL route: the type comes from getDbType on info.getUrl(), so ORCL is never produced here. A
     * URL that matches no keyword yields null, which the switch rejects with a
     * NullPointerException. Credentials are taken from info as they are.
     */
    public static Connection getConnection(ConnectionInfo info) {
        DbTypeEnum dbType = getDbType(info.getUrl());
        Connection conn = null;
        switch (dbType) {
            case MYSQL:
                conn = getConnection("com.mysql.jdbc.Driver", info);
                break;
            case ORCL:
            case ORACLE:
                conn = getConnection("oracle.jdbc.OracleDriver", info);
                break;
            case MSSQL:
                conn = getConnection("net.sourceforge.jtds.jdbc.Driver", info);
                break;
            case CLICKHOUSE:
                conn = getConnection("ru.yandex.clickhouse.ClickHouseDriver", info);
                break;
            default:
                conn = null;
                break;
        }
        if (conn == null) {
            throw new RuntimeException("数据库连接异常！");
        }
        return conn;
    }


    /**
     * Oracle strings may carry a second URL in urls.v2, which is tried only when connecting to
     * urls.v1 throws and v2 is not blank. If both fail, or v1 fails and v2 is blank, null is
     * returned.
     */
    private static Connection getOracleConnection(String connStr) {
        String userName = OracleConnectStringHelper.getUserName(connStr);
        String password = OracleConnectStringHelper.getPassword(connStr);
        Tuple<String, String> urls = OracleConnectStringHelper.getUrl(connStr);
        log.info("--->urls--->" + YvanUtil.toJson(urls));
        String driverClassName = "oracle.jdbc.OracleDriver";
        Connection conn = null;
        try {
            Class.forName(driverClassName);
            conn = DriverManager.getConnection(urls.v1, userName, password);
        } catch (Exception e) {
            log.error("--->url1 connect error--->" + e.toString());
            try {
                if (StringUtils.isNotBlank(urls.v2)) {
                    Class.forName(driverClassName);
                    conn = DriverManager.getConnection(urls.v2, userName, password);
                }
            } catch (Exception e1) {
                log.error("--->url2 connect error--->" + e1.toString());
            }
        }
        log.info("--->conn--->" + conn);
        return conn;
    }

    private static Connection getMySqlConnection(String connStr) {
        String url = MysqlConnectStringHelper.getUrl(connStr);
        String userName = MysqlConnectStringHelper.getUsername(connStr);
        String password = MysqlConnectStringHelper.getPassword(connStr);
        log.info("--->url--->" + url);
        String driverClassName = "com.mysql.jdbc.Driver";
        Connection conn = null;
        try {
            Class.forName(driverClassName);
            conn = DriverManager.getConnection(url, userName, password);
        } catch (Exception e) {
            log.error("--->url connect error--->" + e.toString());
        }
        log.info("--->conn--->" + conn);
        return conn;
    }

    /**
     * ClickHouse strings are parsed with the MySQL helper, so they must follow the same format;
     * only the driver class differs from getMySqlConnection.
     */
    private static Connection getClickHouseConnection(String connStr) {
        String url = MysqlConnectStringHelper.getUrl(connStr);
        String userName = MysqlConnectStringHelper.getUsername(connStr);
        String password = MysqlConnectStringHelper.getPassword(connStr);
        log.info("--->url--->" + url);
        String driverClassName = "ru.yandex.clickhouse.ClickHouseDriver";
        Connection conn = null;
        try {
            Class.forName(driverClassName);
            conn = DriverManager.getConnection(url, userName, password);
        } catch (Exception e) {
            log.error("--->url connect error--->" + e.toString());
        }
        log.info("--->conn--->" + conn);
        return conn;
    }

    private static Connection getSqlServerConnection(String connStr) {
        String url = SqlserverConnectStringHelper.getUrl(connStr);
        String userName = SqlserverConnectStringHelper.getUsername(connStr);
        String password = SqlserverConnectStringHelper.getPassword(connStr);
        log.info("--->url--->" + url);
        String driverClassName = "net.sourceforge.jtds.jdbc.Driver";
        Connection conn = null;
        try {
            Class.forName(driverClassName);
            conn = DriverManager.getConnection(url, userName, password);
        } catch (Exception e) {
            log.error("--->url connect error--->" + e.toString());
        }
        log.info("--->conn--->" + conn);
        return conn;
    }

    /**
     * Shared by the ConnectionInfo route. A driver class that can't be loaded throws
     * ClassNotFoundException, which is caught and logged like a connect error and leaves null.
     */
    private static Connection getConnection(String driverClassName, ConnectionInfo info) {
        log.info("--->url--->" + info.getUrl());
        Connection conn = null;
        try {
            Class.forName(driverClassName);
            conn = DriverManager.getConnection(info.getUrl(), info.getUsername(), info.getPassword());
        } catch (Exception e) {
            log.error("--->url connect error--->" + e.toString());
        }
        log.info("--->conn--->" + conn);
        return conn;
    }

    public static DbTypeEnum getDbType(String url)
    {
        DbTypeEnum dbType = null;
        if (url.contains("mysql")) {
            dbType = DbTypeEnum.MYSQL;
        } else if (url.contains("oracle")) {
            dbType = DbTypeEnum.ORACLE;
        } else if (url.contains("sqlserver")) {
            dbType = DbTypeEnum.MSSQL;
        }else if (url.contains("clickhouse")) {
            dbType = DbTypeEnum.CLICKHOUSE;
        }
        return dbType;
    }
}
