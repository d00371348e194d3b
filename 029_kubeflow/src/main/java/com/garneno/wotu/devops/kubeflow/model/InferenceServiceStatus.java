/*
 * Extends KnativeV1Status, so it inherits the observed generation, conditions and annotations. It
 * adds the service-wide address list, URL and per-component status.
 */
package com.garneno.wotu.devops.kubeflow.model;

import java.util.List;

public class InferenceServiceStatus extends KnativeV1Status {

    private List<String> address;

    private String url;

    private ComponentsStatus components;

    public List<String> getAddress() {
        return address;
    }

    public String getUrl() {
        return url;
    }

    public ComponentsStatus getComponents() {
        return components;
    }

    public void setAddress(List<String> address) {
        this.address = address;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComponents(ComponentsStatus components) {
        this.components = components;
    }
}
