/*
 * Deploys a generated two-task model through the deployment-extend endpoint and starts it. This
 * runs once under the default engine root and once under the root named for the default engine, so
 * both paths must deploy and start. Each round uses a fresh key; the engine's own deployment count
 * endpoint is then called once.
 */
package com.garneno.wotu.bpm.engine.rest;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.camunda.bpm.CamundaFixtures;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

class DeploymentExtendsRestServiceTest extends ApplicationTest {
    @Autowired
    TestRestTemplate rest;

    @Test
    void aModelDeployedThroughTheDefaultOrTheNamedEngineRootCanBeStarted() {
        for (String root : List.of("/engine-rest", "/engine-rest/engine/default")) {
            // A new key per round keeps each deployment at version 1, which the startsWith check
            // on the definition id needs.
            String key = "extend" + System.nanoTime();
            MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
            form.add("deployment-name", key);
            // The anonymous subclass gives the part a file name, because a plain ByteArrayResource
            // has none and would not be sent as a file. The .bpmn ending is what makes the engine
            // parse the resource as a process model.
            form.add("data", new ByteArrayResource(CamundaFixtures.bpmn(key).getBytes(StandardCharsets.UTF_8)) {
                @Override
                public String getFilename() {
                    return key + ".bpmn";
                }
            });
            // The multipart form carries the deployment name and the model file.
            ResponseEntity<Map> deployed = rest.postForEntity(root + "/deployment-extend/deploy", form, Map.class);
            assertThat(deployed.getStatusCode()).isEqualTo(HttpStatus.OK);
            assertThat(deployed.getBody()).containsEntry("name", key).containsKey("id");
            // Starting by key on the same root proves the deployment reached the engine behind
            // that root.
            Map<?, ?> started = rest.postForObject(root + "/process-definition/key/" + key + "/start", Map.of(), Map.class);
            assertThat((String) started.get("definitionId")).startsWith(key + ":1:");
        }
        // Only checks that the count endpoint answers with a count field.
        assertThat(rest.getForEntity("/engine-rest/deployment/count", Map.class).getBody()).containsKey("count");
    }
}
