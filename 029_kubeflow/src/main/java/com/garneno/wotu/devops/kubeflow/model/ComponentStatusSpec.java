/*
 * Status of one component: four revision names tracking ready, created and rolled-out revisions,
 * one traffic target, a URL and an address list. ComponentsStatus holds one of these for each of
 * predictor, explainer and transformer.
 */
package com.garneno.wotu.devops.kubeflow.model;

import java.util.List;

public class ComponentStatusSpec {
    /**
     * The revision names are plain strings, and nothing here keeps them consistent with one
     * another or with the traffic target's revisionName.
     */
    private String latestReadyRevision;

    private String latestCreatedRevision;

    private String previousRolledoutRevision;

    private String latestRolledoutRevision;

    private KnativeV1TrafficTarget traffic;

    private String url;

    /**
     * InferenceServiceStatus has an address list of the same shape for the service as a whole.
     */
    private List<String> address;

    public String getLatestReadyRevision() {
        return latestReadyRevision;
    }

    public String getLatestCreatedRevision() {
        return latestCreatedRevision;
    }

    public String getPreviousRolledoutRevision() {
        return previousRolledoutRevision;
    }

    public String getLatestRolledoutRevision() {
        return latestRolledoutRevision;
    }

    public KnativeV1TrafficTarget getTraffic() {
        return traffic;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getAddress() {
        return address;
    }

    public void setLatestReadyRevision(String latestReadyRevision) {
        this.latestReadyRevision = latestReadyRevision;
    }

    public void setLatestCreatedRevision(String latestCreatedRevision) {
        this.latestCreatedRevision = latestCreatedRevision;
    }

    public void setPreviousRolledoutRevision(String previousRolledoutRevision) {
        this.previousRolledoutRevision = previousRolledoutRevision;
    }

    public void setLatestRolledoutRevision(String latestRolledoutRevision) {
        this.latestRolledoutRevision = latestRolledoutRevision;
    }

    public void setTraffic(KnativeV1TrafficTarget traffic) {
        this.traffic = traffic;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAddress(List<String> address) {
        this.address = address;
    }
}
