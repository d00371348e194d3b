/*
 * Groups owned objects by component for predictor, transformer and explainer. Each entry is a
 * ComponentOwnedObjects holding a revision, configuration, service and route, and any entry left
 * unset stays null.
 */
package com.garneno.wotu.devops.kubeflow.model;

public class InferenceServiceOwnedObjects {

    private ComponentOwnedObjects predictor;

    private ComponentOwnedObjects transformer;

    private ComponentOwnedObjects explainer;

    public ComponentOwnedObjects getPredictor() {
        return predictor;
    }

    public ComponentOwnedObjects getTransformer() {
        return transformer;
    }

    public ComponentOwnedObjects getExplainer() {
        return explainer;
    }

    public void setPredictor(ComponentOwnedObjects predictor) {
        this.predictor = predictor;
    }

    public void setTransformer(ComponentOwnedObjects transformer) {
        this.transformer = transformer;
    }

    public void setExplainer(ComponentOwnedObjects explainer) {
        this.explainer = explainer;
    }
}
