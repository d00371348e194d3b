/*
 * Settings for embedding one dashboard panel: a panel id, width and height, a dashboard URI, a
 * component name, a refresh value and a map of variables.
 */
package com.garneno.wotu.devops.kubeflow.model;

import java.util.Map;

public class GrafanaIframeConfig {
    /**
     * All numeric settings are Integer, so each can be null when a caller leaves it out.
     */
    private Integer panelId;
    private Integer width;
    private Integer height;
    private String dashboardUri;
    private String componentName;
    private Integer refresh;
    /**
     * Variable values are typed Object, so one map can mix strings, numbers and nested JSON
     * values.
     */
    private Map<String, Object> vars;

    public Integer getPanelId() {
        return panelId;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public String getDashboardUri() {
        return dashboardUri;
    }

    public String getComponentName() {
        return componentName;
    }

    public Integer getRefresh() {
        return refresh;
    }

    public Map<String, Object> getVars() {
        return vars;
    }

    public void setPanelId(Integer panelId) {
        this.panelId = panelId;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setDashboardUri(String dashboardUri) {
        this.dashboardUri = dashboardUri;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public void setRefresh(Integer refresh) {
        this.refresh = refresh;
    }

    public void setVars(Map<String, Object> vars) {
        this.vars = vars;
    }
}
