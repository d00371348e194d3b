/*
 * Plain bean with the same four fields as AlibiExplainerSpec, with the explainer kind typed as
 * AlibiExplainerType.
 */
package com.garneno.wotu.devops.kubeflow.model;

import java.util.Map;

public class AIXExplainerSpec {
    private AlibiExplainerType type;

    /**
     * Storage location kept as the string given; nothing here checks its form.
     */
    private String storageUri;

    private String runtimeVersion;

    /**
     * String-to-string settings. The field is null until set, and the setter stores the given map
     * itself, without a copy.
     */
    private Map<String, String> config;

    public AlibiExplainerType getType() {
        return type;
    }

    public String getStorageUri() {
        return storageUri;
    }

    public String getRuntimeVersion() {
        return runtimeVersion;
    }

    public Map<String, String> getConfig() {
        return config;
    }

    public void setType(AlibiExplainerType type) {
        this.type = type;
    }

    public void setStorageUri(String storageUri) {
        this.storageUri = storageUri;
    }

    public void setRuntimeVersion(String runtimeVersion) {
        this.runtimeVersion = runtimeVersion;
    }

    public void setConfig(Map<String, String> config) {
        this.config = config;
    }
}
