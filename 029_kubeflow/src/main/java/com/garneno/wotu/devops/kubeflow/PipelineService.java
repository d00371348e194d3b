/*
 * Feign client on wotu.kubeflow.host that reads one pipeline run and one pod's logs. Both calls
 * return raw body text and forward the caller's cookie.
 */
package com.garneno.wotu.devops.kubeflow;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "PipelineService", url = "${wotu.kubeflow.host}")
public interface PipelineService {
    @RequestMapping("/pipeline/apis/v1beta1/runs/{id}")
    String getRun(@RequestHeader("cookie") String cookie,
                  @RequestParam(name="id") String id);

    /**
     * The query string is written into the path template itself, with podname, runid and
     * podnamespace filled from name, runId and namespace.
     */
    @RequestMapping("/pipeline/k8s/pod/logs?podname={name}&runid={runId}&podnamespace={namespace}")
    String getLog(@RequestHeader("cookie") String cookie,
                  @RequestParam(name="namespace") String namespace,
                  @RequestParam(name="runId") String runId,
                  @RequestParam(name="name") String name);
}
