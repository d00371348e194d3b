/*
 * Lists five explainer kinds whose text equals the constant name, so toString and name() give the
 * same string, for example AnchorText.
 */
package com.garneno.wotu.devops.kubeflow.model;

public enum AlibiExplainerType{

    AnchorTabular("AnchorTabular"),
    AnchorImages("AnchorImages"),
    AnchorText("AnchorText"),
    Counterfactuals("Counterfactuals"),
    Contrastive("Contrastive");

    private final String text;

    AlibiExplainerType(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
