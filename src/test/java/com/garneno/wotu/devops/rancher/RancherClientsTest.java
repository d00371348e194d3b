/*
 * Reads Rancher projects and manages a deployment through the Feign clients on a stub at port
 * 12004. The workload is created with a plain REST call and then read, scaled, and redeployed
 * through DeploymentService. A missing name must give 404 and a wrong token 401.
 */
package com.garneno.wotu.devops.rancher;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.devops.rancher.type.project.Deployment;

import feign.FeignException;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.web.client.RestTemplate;

class RancherClientsTest extends ApplicationTest {
    /**
     * Every client call takes this base URI and the bearer token explicitly.
     */
    static final URI RANCHER = URI.create("http://127.0.0.1:12004/v3");
    static final String TOKEN = "Bearer token-wotu:wotusecret";

    @Autowired
    ProjectService projects;
    @Autowired
    DeploymentService deployments;

    @Test
    void readsProjectsAndUpdatesAndRedeploysADeployment() {
        assertThat(projects.getProjects(RANCHER, TOKEN)).contains("\"name\":\"Default\"");
        String name = "rancher-" + System.nanoTime();
        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", TOKEN);
        // The workload is posted straight to the project's workloads path with the same
        // Authorization header the clients use.
        new RestTemplate().postForObject(RANCHER + "/project/local:p-default/workloads",
                new HttpEntity<>(Map.of("name", name, "namespaceId", "apps", "scale", 1,
                        "containers", List.of(Map.of("name", name, "image", "nginx:1"))), headers), Map.class);

        Deployment d = deployments.getDeployment(RANCHER, "local:p-default", "apps", name, TOKEN);
        // The deployment id has the form "deployment:apps:" plus the name.
        assertThat(d).containsEntry("id", "deployment:apps:" + name).containsEntry("scale", 1);
        // Deployment is a map, so scale is changed with put and the whole object is sent back on
        // update.
        d.put("scale", 3);
        deployments.updateDeployment(RANCHER, "local:p-default", "apps", name, d, TOKEN);
        assertThat(deployments.getDeployment(RANCHER, "local:p-default", "apps", name, TOKEN)).containsEntry("scale", 3);
        // The redeploy response contains the cattle.io/timestamp annotation.
        assertThat(deployments.redeployDeployment(RANCHER, "local:p-default", "apps", name, TOKEN)).contains("cattle.io/timestamp");

        assertThatThrownBy(() -> deployments.getDeployment(RANCHER, "local:p-default", "apps", "missing", TOKEN))
                .isInstanceOf(FeignException.NotFound.class);
        assertThatThrownBy(() -> projects.getProjects(RANCHER, "Bearer wrong")).isInstanceOf(FeignException.Unauthorized.class);
    }
}
