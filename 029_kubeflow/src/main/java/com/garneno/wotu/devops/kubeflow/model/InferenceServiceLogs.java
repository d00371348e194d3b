/*
 * Empty class with only a no-argument constructor; it holds no log data.
 */
package com.garneno.wotu.devops.kubeflow.model;

public class InferenceServiceLogs {
    public InferenceServiceLogs(){
    }
}
