/*
 * JDBC source settings. Each method named without "set" writes the same field as its Lombok
 * setter. maxActive may stay null, and JdbcDataSource then leaves the pool size at Hikari's
 * default.
 */
package com.garneno.wotu.etl.core.datasource.jdbc;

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
    private Integer maxActive;

    public void driverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    public void url(String url) {
        this.url = url;
    }

    public void username(String username) {
        this.username = username;
    }

    public void password(String password) {
        this.password = password;
    }

    public void maxActive(Integer maxActive) {
        this.maxActive = maxActive;
    }
}
