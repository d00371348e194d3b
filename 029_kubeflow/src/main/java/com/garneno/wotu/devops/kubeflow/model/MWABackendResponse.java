/*
 * Extends BackendResponse with inference service data: a list of inference services, a single one,
 * the related Knative service, configuration, revision and route objects, and a logs holder. Each
 * field is independent, so a response may fill only some of them and leave the rest null. The
 * inherited success flag and log still apply.
 */
package com.garneno.wotu.devops.kubeflow.model;

import java.util.List;

public class MWABackendResponse extends BackendResponse {

    private List<InferenceServiceK8s> inferenceServices;

    private InferenceServiceK8s inferenceService;

    /**
     * There is one generic K8sObject field for each Knative kind that InferenceService can look up
     * by namespace and name: service, configuration, revision and route.
     */
    private K8sObject knativeService;

    private K8sObject knativeConfigurationK8sObject;

    private K8sObject knativeRevisionK8sObject;

    private K8sObject knativeRouteK8sObject;

    /**
     * InferenceServiceLogs has no fields, so this only shows whether a logs object is present.
     */
    private InferenceServiceLogs serviceLogs;

    public List<InferenceServiceK8s> getInferenceServices() {
        return inferenceServices;
    }

    public InferenceServiceK8s getInferenceService() {
        return inferenceService;
    }

    public K8sObject getKnativeService() {
        return knativeService;
    }

    public K8sObject getKnativeConfigurationK8sObject() {
        return knativeConfigurationK8sObject;
    }

    public K8sObject getKnativeRevisionK8sObject() {
        return knativeRevisionK8sObject;
    }

    public K8sObject getKnativeRouteK8sObject() {
        return knativeRouteK8sObject;
    }

    public InferenceServiceLogs getServiceLogs() {
        return serviceLogs;
    }

    public void setInferenceServices(List<InferenceServiceK8s> inferenceServices) {
        this.inferenceServices = inferenceServices;
    }

    public void setInferenceService(InferenceServiceK8s inferenceService) {
        this.inferenceService = inferenceService;
    }

    public void setKnativeService(K8sObject knativeService) {
        this.knativeService = knativeService;
    }

    public void setKnativeConfigurationK8sObject(K8sObject knativeConfigurationK8sObject) {
        this.knativeConfigurationK8sObject = knativeConfigurationK8sObject;
    }

    public void setKnativeRevisionK8sObject(K8sObject knativeRevisionK8sObject) {
        this.knativeRevisionK8sObject = knativeRevisionK8sObject;
    }

    public void setKnativeRouteK8sObject(K8sObject knativeRouteK8sObject) {
        this.knativeRouteK8sObject = knativeRouteK8sObject;
    }

    public void setServiceLogs(InferenceServiceLogs serviceLogs) {
        this.serviceLogs = serviceLogs;
    }
}
