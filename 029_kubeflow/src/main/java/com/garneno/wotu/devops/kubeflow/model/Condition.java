package com.garneno.wotu.devops.kubeflow.model;

import lombok.Data;

/**
 * One Knative status condition, for example type "Ready" with status "True".
 */
@Data
public class Condition {

    private String type;

    private String status;

    private String severity;

    private String lastTransitionTime;

    private String reason;

    private String message;
}
