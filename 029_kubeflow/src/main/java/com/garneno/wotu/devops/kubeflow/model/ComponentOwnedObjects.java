/*
 * Groups the revision, configuration, Knative service and route objects for one component. Each is
 * a generic K8sObject, and nothing checks which kind is stored in which field.
 */
package com.garneno.wotu.devops.kubeflow.model;

public class ComponentOwnedObjects {

    private K8sObject revision;

    private K8sObject configuration;

    private K8sObject knativeService;

    private K8sObject route;

    public K8sObject getRevision() {
        return revision;
    }

    public K8sObject getConfiguration() {
        return configuration;
    }

    public K8sObject getKnativeService() {
        return knativeService;
    }

    public K8sObject getRoute() {
        return route;
    }

    public void setRevision(K8sObject revision) {
        this.revision = revision;
    }

    public void setConfiguration(K8sObject configuration) {
        this.configuration = configuration;
    }

    public void setKnativeService(K8sObject knativeService) {
        this.knativeService = knativeService;
    }

    public void setRoute(K8sObject route) {
        this.route = route;
    }
}
