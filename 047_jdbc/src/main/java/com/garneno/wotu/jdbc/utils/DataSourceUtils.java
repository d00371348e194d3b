/*
 * Creates, checks and closes Druid connection pools; newDataSource and test share validationQuery,
 * so a pool is tested with the same statement Druid is given.
 */
package com.garneno.wotu.jdbc.utils;

import com.alibaba.druid.pool.DruidDataSource;
import com.garneno.wotu.jdbc.DbTypeEnum;

import java.sql.Connection;
import java.sql.Statement;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pooled data sources for a URL and credentials, with a connection test and close.
 */
public class DataSourceUtils {
    private static final Logger log = LoggerFactory.getLogger(DataSourceUtils.class);

    /**
     * Configures the pool without opening a connection; the caller owns it and releases it through
     * close.
     */
    public static DataSource newDataSource(DbTypeEnum dbType, String url, String username, String password) {
        DruidDataSource dataSource = new DruidDataSource();
        dataSource.setUrl(url);
        dataSource.setUsername(username);
        dataSource.setPassword(password);
        dataSource.setValidationQuery(validationQuery(dbType));
        return dataSource;
    }

    /**
     * True when a connection opens and the validation query runs.
     */
    public static boolean test(DbTypeEnum dbType, DataSource dataSource) {
        try (Connection conn = dataSource.getConnection(); Statement stmt = conn.createStatement()) {
            stmt.execute(validationQuery(dbType));
            return true;
        } catch (Exception e) {
            // Any failure, such as a bad URL, wrong credentials or a failing query, is logged and
            // turned into false instead of being thrown.
            log.error("--->test dataSource error--->" + e.toString());
            return false;
        }
    }

    public static void close(DataSource dataSource) {
        // Only Druid pools are closed; any other DataSource is left open.
        if (dataSource instanceof DruidDataSource) {
            ((DruidDataSource) dataSource).close();
        }
    }

    private static String validationQuery(DbTypeEnum dbType) {
        // Oracle needs a FROM clause, so both Oracle enum values select from dual; every other
        // type gets plain select 1.
        return (dbType == DbTypeEnum.ORACLE || dbType == DbTypeEnum.ORCL) ? "select 1 from dual" : "select 1";
    }
}
