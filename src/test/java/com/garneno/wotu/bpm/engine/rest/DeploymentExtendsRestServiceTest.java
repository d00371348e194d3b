package com.garneno.wotu.bpm.engine.rest;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;

class DeploymentExtendsRestServiceTest extends ApplicationTest {
    @Autowired
    TestRestTemplate rest;

    @Test
    void deploymentExtendAnswersOnTheDefaultAndTheNamedEngineBesideCamundasOwnResources() {
        for (String root : List.of("/engine-rest", "/engine-rest/engine/default")) {
            assertThat(rest.postForEntity(root + "/deployment-extend/deploy", Map.of(), String.class).getStatusCode()).isEqualTo(HttpStatus.NO_CONTENT);
        }
        assertThat(rest.getForEntity("/engine-rest/deployment/count", Map.class).getBody()).containsKey("count");
        assertThat(rest.getForEntity("/engine-rest/engine/default/process-definition/count", Map.class).getBody()).containsKey("count");
    }
}
