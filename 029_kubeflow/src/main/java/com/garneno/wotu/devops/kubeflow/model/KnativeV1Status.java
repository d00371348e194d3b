/*
 * Base status holding an observed generation, a list of conditions and string annotations;
 * InferenceServiceStatus extends it.
 */
package com.garneno.wotu.devops.kubeflow.model;

import java.util.List;
import java.util.Map;

public class KnativeV1Status {

    /**
     * Integer rather than int, so an absent generation stays null instead of reading as 0.
     */
    private Integer observedGeneration;

    private List<Condition> conditions;

    private Map<String, String> annotations;

    public Integer getObservedGeneration() {
        return observedGeneration;
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public Map<String, String> getAnnotations() {
        return annotations;
    }

    public void setObservedGeneration(Integer observedGeneration) {
        this.observedGeneration = observedGeneration;
    }

    public void setConditions(List<Condition> conditions) {
        this.conditions = conditions;
    }

    public void setAnnotations(Map<String, String> annotations) {
        this.annotations = annotations;
    }
}
