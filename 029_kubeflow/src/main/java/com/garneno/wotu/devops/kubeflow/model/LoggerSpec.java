/*
 * Logger settings: a target URL and a LoggerType mode of all, request or response.
 */
package com.garneno.wotu.devops.kubeflow.model;

public class LoggerSpec {
    private String url;

    private LoggerType mode;

    public String getUrl() {
        return url;
    }

    public LoggerType getMode() {
        return mode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMode(LoggerType mode) {
        this.mode = mode;
    }
}
