/*
 * Holds one JDBC source's driver, URL, credentials, dbType and maxActive as a serializable bean
 * with generated accessors.
 */
package com.garneno.wotu.test.datasource;

import lombok.Data;

import java.io.Serializable;

/**
 * JDBC 数据源配置
 */
@Data
public class JdbcDataSourceDsl implements Serializable {
    private String driverClassName;
    private String url;
    private String username;
    private String password;
    private String dbType;
    private Integer maxActive;
}
