package com.garneno.wotu.devops.kubeflow.model;

import io.kubernetes.client.openapi.models.V1ObjectMeta;
import lombok.Data;

/**
 * Any Kubernetes resource: kind, metadata and an untyped spec and status. Subclasses narrow the
 * spec and status types.
 */
@Data
public class K8sObject {

    private String apiVersion;

    private String kind;

    private V1ObjectMeta metadata;

    private Object spec;

    private Object status;
}
