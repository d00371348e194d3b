/*
 * Carries the executor's network, access-token and log settings, bound from keys under
 * xxl.job.executor, with unknown keys ignored. Spring fills the fields through the setters, and
 * XxlJobProperties exposes an instance through getExecutor.
 */
package com.garneno.wotu.xxxjob.properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "xxl.job.executor", ignoreUnknownFields = true)
public class XxlJobExecutorProperties {

    private static final Logger log = LoggerFactory.getLogger(XxlJobExecutorProperties.class);

    /**
     * The fields are package-private, so classes in this package can read them without going
     * through the getters.
     */
    String address;
    String appname;
    String ip;
    /**
     * Boxed, so a port key that is not configured leaves null rather than 0.
     */
    Integer port;
    String accessToken;
    String logpath;
    /**
     * Also boxed: this is null, not 0, when the retention key is absent.
     */
    Integer logretentiondays;

    public String getAddress() {
        return address;
    }
    public String getAppname() {
        return appname;
    }
    public String getIp() {
        return ip;
    }
    public Integer getPort() {
        return port;
    }
    public String getAccessToken() {
        return accessToken;
    }
    public String getLogpath() {
        return logpath;
    }
    public Integer getLogretentiondays() {
        return logretentiondays;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setLogpath(String logpath) {
        this.logpath = logpath;
    }

    public void setLogretentiondays(Integer logretentiondays) {
        this.logretentiondays = logretentiondays;
    }
}
