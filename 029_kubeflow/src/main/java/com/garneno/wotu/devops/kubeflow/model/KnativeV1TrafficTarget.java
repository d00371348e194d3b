/*
 * One traffic routing entry: an optional tag, the revision or configuration it points at, a
 * latest-revision value, a percent share and a URL.
 */
package com.garneno.wotu.devops.kubeflow.model;

public class KnativeV1TrafficTarget {
    private String tag;
    private String revisionName;
    private String configurationName;
    private String latestRevision;
    /**
     * Integer, so a missing share is null rather than 0. No range is enforced here, and nothing
     * checks that the percent values of several targets add up to any total.
     */
    private Integer percent;
    private String url;

    public String getTag() {
        return tag;
    }

    public String getRevisionName() {
        return revisionName;
    }

    public String getConfigurationName() {
        return configurationName;
    }

    public String getLatestRevision() {
        return latestRevision;
    }

    public Integer getPercent() {
        return percent;
    }

    public String getUrl() {
        return url;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setRevisionName(String revisionName) {
        this.revisionName = revisionName;
    }

    public void setConfigurationName(String configurationName) {
        this.configurationName = configurationName;
    }

    public void setLatestRevision(String latestRevision) {
        this.latestRevision = latestRevision;
    }

    public void setPercent(Integer percent) {
        this.percent = percent;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
