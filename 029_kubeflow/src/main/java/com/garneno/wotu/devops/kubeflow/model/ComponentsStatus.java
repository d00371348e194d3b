/*
 * Holds one ComponentStatusSpec for each of predictor, explainer and transformer. Any of them
 * stays null until its setter is called.
 */
package com.garneno.wotu.devops.kubeflow.model;

public class ComponentsStatus {

    private ComponentStatusSpec predictor;

    private ComponentStatusSpec explainer;

    private ComponentStatusSpec transformer;

    public ComponentStatusSpec getPredictor() {
        return predictor;
    }

    public ComponentStatusSpec getExplainer() {
        return explainer;
    }

    public ComponentStatusSpec getTransformer() {
        return transformer;
    }

    public void setPredictor(ComponentStatusSpec predictor) {
        this.predictor = predictor;
    }

    public void setExplainer(ComponentStatusSpec explainer) {
        this.explainer = explainer;
    }

    public void setTransformer(ComponentStatusSpec transformer) {
        this.transformer = transformer;
    }
}
