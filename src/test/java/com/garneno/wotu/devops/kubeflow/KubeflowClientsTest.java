/*
 * Drives the Kubeflow clients against stub endpoints. The test deploys an inference service, reads
 * it, its logs and the Knative objects it owns, and calls the model for a prediction. It runs a
 * pipeline, reads its logs, archives it and deletes it, lists pipelines, and searches dashboards.
 * Finally it deletes the service, first with a wrong XSRF token and then with the right one. Every
 * call passes the same session cookie, and the names are unique per run.
 */
package com.garneno.wotu.devops.kubeflow;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.StubRecords;

import feign.FeignException;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class KubeflowClientsTest extends ApplicationTest {
    /**
     * The cookie carries the XSRF token x1, which deploy and deleteModelApiService must also
     * receive as their token argument.
     */
    static final String COOKIE = "authservice_session=s1; XSRF-TOKEN=x1";
    /**
     * The namespace goes into the resource paths and into the prediction host name.
     */
    static final String NS = "kubeflow-user-example-com";

    @Autowired
    InferenceService inference;
    @Autowired
    PipelineService pipelines;
    @Autowired
    ModelService models;

    @Test
    void deploysAModelPredictsAndRunsAPipeline() {
        String name = "kubeflow-" + System.nanoTime();
        Map<String, Object> isvc = Map.of("apiVersion", "serving.kubeflow.org/v1beta1", "kind", "InferenceService",
                "metadata", Map.of("name", name), "spec", Map.of("predictor", Map.of("sklearn", Map.of("storageUri", "gs://m"))));
        // The token x1 matches the one in the cookie.
        assertThat(inference.deploy(COOKIE, "x1", isvc)).containsEntry("success", true);
        assertThat(inference.getInferenceService(COOKIE, NS, name)).contains("\"name\":\"" + name + "\"").contains("gs://m");
        assertThat(inference.getInferenceServiceLogs(COOKIE, NS, name, true, "predictor")).contains("serving " + NS + "/" + name);
        // the Knative objects the service owns: the revision its status names, and the others
        String revision = name + "-predictor-default-00001";
        assertThat(inference.getInferenceService(COOKIE, NS, name)).contains("\"latestReadyRevision\":\"" + revision + "\"");
        assertThat(inference.getKnativeRevision(COOKIE, NS, revision)).contains("\"kind\":\"Revision\"", "\"name\":\"" + revision + "\"");
        assertThat(inference.getKnativeConfiguration(COOKIE, NS, name + "-predictor-default")).contains("\"kind\":\"Configuration\"");
        assertThat(inference.getKnativeService(COOKIE, NS, name + "-predictor-default")).contains("\"kind\":\"Service\"");
        assertThat(inference.getKnativeRoute(COOKIE, NS, name + "-predictor-default")).contains("\"kind\":\"Route\"");
        assertThatThrownBy(() -> inference.getKnativeRoute(COOKIE, NS, "other-predictor-default")).isInstanceOf(FeignException.NotFound.class);

        // The host name is service.namespace.example.com, and the stub routes the prediction by
        // it.
        Map<?, ?> prediction = models.apiCall(COOKIE, name + "." + NS + ".example.com", name,
                Map.of("instances", List.of(List.of(1, 2), List.of(3, 4.5))));
        // Each prediction is the sum of its row: 1 + 2 = 3.0 and 3 + 4.5 = 7.5.
        assertThat(prediction.get("predictions")).isEqualTo(List.of(3.0, 7.5));
        List<Map<String, Object>> predicts = StubRecords.received(12003, "/v1/models/" + name + ":predict");
        // The first recorded predict request must carry that host name in its Host header.
        assertThat(StubRecords.header(predicts.get(0), "Host")).isEqualTo(name + "." + NS + ".example.com");

        Map<?, ?> run = (Map<?, ?>) inference.createRun(COOKIE, Map.of("name", name, "pipeline_spec", Map.of("pipeline_id", "p1"))).get("run");
        String runId = (String) run.get("id");
        // Reading the run back by id returns the same run map that create returned.
        assertThat(inference.getRunInfo(COOKIE, runId).get("run")).isEqualTo(run);
        assertThat(pipelines.getRun(COOKIE, runId)).contains(runId);
        assertThat(pipelines.getLog(COOKIE, NS, runId, "pod-1")).contains("run " + name + " pod pod-1 in " + NS);
        inference.archiveRun(COOKIE, runId);
        // After archiving, the run shows the archived storage state.
        assertThat(pipelines.getRun(COOKIE, runId)).contains("STORAGESTATE_ARCHIVED");
        inference.deleteRun(COOKIE, runId);
        assertThat((List<Map<String, Object>>) inference.getAllPipeline(COOKIE).get("pipelines")).extracting(pl -> pl.get("name"))
                .containsExactly("serve-model", "train-model");
        assertThat(inference.grafanasearch(COOKIE)).contains("\"title\":\"Knative Serving - Revision HTTP Requests\"");

        // A delete without the matching XSRF token is refused; with it the service is gone.
        assertThatThrownBy(() -> inference.deleteModelApiService(COOKIE, "other", name))
                .isInstanceOf(FeignException.Forbidden.class);
        inference.deleteModelApiService(COOKIE, "x1", name);
        assertThatThrownBy(() -> inference.getInferenceService(COOKIE, NS, name)).isInstanceOf(FeignException.NotFound.class);
        // An empty cookie is rejected with 401.
        assertThatThrownBy(() -> pipelines.getRun("", runId)).isInstanceOf(FeignException.Unauthorized.class);
    }
}
