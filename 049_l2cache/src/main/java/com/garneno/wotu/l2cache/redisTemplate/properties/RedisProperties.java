/*
 * Binds layering-cache.redis settings through plain getters and setters. A property that is not
 * set keeps its default: a standalone Redis at localhost:6379, database 0, no cluster nodes, no
 * password and a 5-second timeout.
 */
package com.garneno.wotu.l2cache.redisTemplate.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Connection settings of the two-level cache's Redis, under layering-cache.redis: a standalone
 * host/port/database, or "host:port,host:port" in cluster; timeout is the command timeout in
 * seconds.
 */
@ConfigurationProperties(prefix = "layering-cache.redis")
public class RedisProperties {
    private Integer database = 0;
    private String cluster = "";
    private String host = "localhost";
    private Integer port = 6379;
    /**
     * No default, so the password stays null unless configured.
     */
    private String password;
    /**
     * A boxed Integer; setting it to null replaces the 5-second default with null.
     */
    private Integer timeout = 5;

    public Integer getDatabase() {
        return database;
    }

    public void setDatabase(Integer database) {
        this.database = database;
    }

    public String getCluster() {
        return cluster;
    }

    public void setCluster(String cluster) {
        this.cluster = cluster;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }
}
