/*
 * Holds an Alibi explainer spec, an AIX one, or both; nothing here prevents both being set at
 * once.
 */
package com.garneno.wotu.devops.kubeflow.model;

public class ExplainerSpec {
    private AlibiExplainerSpec alibi;

    private AIXExplainerSpec aix;

    public AlibiExplainerSpec getAlibi() {
        return alibi;
    }

    public AIXExplainerSpec getAix() {
        return aix;
    }

    public void setAlibi(AlibiExplainerSpec alibi) {
        this.alibi = alibi;
    }

    public void setAix(AIXExplainerSpec aix) {
        this.aix = aix;
    }
}
