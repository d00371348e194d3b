/*
 * Response bean carrying namespaces, storage classes, a default storage class, a user, a success
 * flag and a log string. MWABackendResponse extends it with inference service data.
 */
package com.garneno.wotu.devops.kubeflow.model;

public class BackendResponse {
    /**
     * Arrays are stored and returned as the same reference, so changing a returned array changes
     * this object.
     */
    private String[] namespaces;

    private String[] storageClasses;

    private String defaultStorageClass;

    private String user;

    /**
     * Primitive boolean, so it reads false until setSuccess(true) is called and has no unset
     * state.
     */
    private boolean success;

    private String log;

    public String[] getNamespaces() {
        return namespaces;
    }

    public String[] getStorageClasses() {
        return storageClasses;
    }

    public String getDefaultStorageClass() {
        return defaultStorageClass;
    }

    public String getUser() {
        return user;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getLog() {
        return log;
    }

    public void setNamespaces(String[] namespaces) {
        this.namespaces = namespaces;
    }

    public void setStorageClasses(String[] storageClasses) {
        this.storageClasses = storageClasses;
    }

    public void setDefaultStorageClass(String defaultStorageClass) {
        this.defaultStorageClass = defaultStorageClass;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setLog(String log) {
        this.log = log;
    }
}
