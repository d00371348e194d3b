package com.garneno.wotu.jdbc;

import lombok.Getter;

/**
 * Database type, database name, JDBC URL and credentials of one connection.
 */
@Getter
public class ConnectionInfo {
    public DbTypeEnum dbType;
    public String dbName;
    public String url;
    public String username;
    public String password;

    public ConnectionInfo(DbTypeEnum dbType, String dbName, String url, String username, String password) {
        this.dbType = dbType;
        this.dbName = dbName;
        this.url = url;
        this.username = username;
        this.password = password;
    }
}
