/*
 * Typed form of an inference service resource. It overrides K8sObject's getters to return this
 * class's own fields, with spec and status typed as InferenceServiceSpec and
 * InferenceServiceStatus, so code holding a K8sObject reference reads these fields.
 */
package com.garneno.wotu.devops.kubeflow.model;

import io.kubernetes.client.openapi.models.V1ObjectMeta;

public class InferenceServiceK8s extends K8sObject {

    private V1ObjectMeta metadata;

    private InferenceServiceSpec spec;

    private InferenceServiceStatus status;

    @Override
    public V1ObjectMeta getMetadata() {
        return metadata;
    }

    @Override
    public InferenceServiceSpec getSpec() {
        return spec;
    }

    @Override
    public InferenceServiceStatus getStatus() {
        return status;
    }

    @Override
    public void setMetadata(V1ObjectMeta metadata) {
        this.metadata = metadata;
    }

    public void setSpec(InferenceServiceSpec spec) {
        this.spec = spec;
    }

    public void setStatus(InferenceServiceStatus status) {
        this.status = status;
    }
}
