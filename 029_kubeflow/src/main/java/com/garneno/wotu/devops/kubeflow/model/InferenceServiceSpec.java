/*
 * Desired state of an inference service, split into predictor, explainer and transformer specs.
 * These match the three components reported back in ComponentsStatus.
 */
package com.garneno.wotu.devops.kubeflow.model;

public class InferenceServiceSpec {

    private PredictorSpec predictor;

    private ExplainerSpec explainer;

    private TransformerSpec transformer;

    public PredictorSpec getPredictor() {
        return predictor;
    }

    public ExplainerSpec getExplainer() {
        return explainer;
    }

    public TransformerSpec getTransformer() {
        return transformer;
    }

    public void setPredictor(PredictorSpec predictor) {
        this.predictor = predictor;
    }

    public void setExplainer(ExplainerSpec explainer) {
        this.explainer = explainer;
    }

    public void setTransformer(TransformerSpec transformer) {
        this.transformer = transformer;
    }
}
