package com.garneno.wotu.xxxjob.properties;

/**
 * Bound from xxl.job.login.* (reached as XxlJobProperties.login): the admin's login address and
 * the account XxlJobLoginService signs in with.
 */
public class XxlJobLoginProperties {

    String url;
    String username;
    String password;

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
