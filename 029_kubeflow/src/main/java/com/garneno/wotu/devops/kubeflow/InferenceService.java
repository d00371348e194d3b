/*
 * Declares a Spring Cloud OpenFeign client against the host in wotu.kubeflow.host. It covers
 * inference service and Knative object lookups, a dashboard search, and pipeline run archive,
 * delete, read and create calls. Every method forwards the caller's cookie header unchanged, and
 * the two calls that change inference services also send an x-xsrf-token header. Methods returning
 * String hand back the raw response body for the caller to parse, while Map-returning methods let
 * Feign decode the JSON body into a map. The methods share no state and need no call order.
 */
package com.garneno.wotu.devops.kubeflow;

import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "InferenceService", url = "${wotu.kubeflow.host}")
public interface InferenceService {
    /**
     * No method is set, so the Spring MVC contract sends GET. The four Knative lookups below
     * follow the same pattern, with only the resource kind in the path changing.
     */
    @RequestMapping("/models/api/namespaces/{namespace}/inferenceservices/{name}")
    String getInferenceService(@RequestHeader("cookie") String cookie,
                               @RequestParam(name="namespace") String namespace,
                               @RequestParam(name="name") String name);

    @RequestMapping("/models/api/namespaces/{namespace}/revisions/{name}")
    String getKnativeRevision(@RequestHeader("cookie") String cookie,
                              @RequestParam(name="namespace") String namespace,
                              @RequestParam(name="name") String name);

    @RequestMapping("/models/api/namespaces/{namespace}/configurations/{name}")
    String getKnativeConfiguration(@RequestHeader("cookie") String cookie,
                                   @RequestParam(name="namespace") String namespace,
                                   @RequestParam(name="name") String name);

    @RequestMapping("/models/api/namespaces/{namespace}/knativeServices/{name}")
    String getKnativeService(@RequestHeader("cookie") String cookie,
                             @RequestParam(name="namespace") String namespace,
                             @RequestParam(name="name") String name);

    @RequestMapping("/models/api/namespaces/{namespace}/routes/{name}")
    String getKnativeRoute(@RequestHeader("cookie") String cookie,
                           @RequestParam(name="namespace") String namespace,
                           @RequestParam(name="name") String name);

    /**
     * Takes only the cookie, with no namespace or name, and returns the search result as raw text.
     */
    @RequestMapping("/grafana/api/search")
    String grafanasearch(@RequestHeader("cookie") String cookie);

    /**
     * Same path as getInferenceService. It differs only by adding logs and component as query
     * parameters, for example logs=true and a component name.
     */
    @RequestMapping("/models/api/namespaces/{namespace}/inferenceservices/{name}")
    String getInferenceServiceLogs(@RequestHeader("cookie") String cookie,
                                   @RequestParam(name="namespace") String namespace,
                                   @RequestParam(name="name") String name,
                                   @RequestParam(name="logs") boolean logs,
                                   @RequestParam(name="component") String component);

    /**
     * POST to the run path with the :archive suffix. deleteRun below uses DELETE on the same run
     * path without the suffix.
     */
    @RequestMapping(value = "/pipeline/apis/v1beta1/runs/{runId}:archive", method = RequestMethod.POST)
    String archiveRun(@RequestHeader("cookie") String cookie, @RequestParam(name="runId") String runId);

    @RequestMapping(value = "/pipeline/apis/v1beta1/runs/{runId}", method = RequestMethod.DELETE)
    String deleteRun(@RequestHeader("cookie") String cookie, @RequestParam(name="runId") String runId);

    /**
     * The namespace is fixed in the path, so this deletes only within that one namespace whatever
     * the caller passes. deploy below posts to the same fixed namespace.
     */
    @RequestMapping(value = "/models/api/namespaces/kubeflow-user-example-com/inferenceservices/{modelName}", method = RequestMethod.DELETE)
    String deleteModelApiService(@RequestHeader("cookie") String cookie,
                              @RequestHeader("x-xsrf-token") String token, @RequestParam(name="modelName")String modelName);

    /**
     * The whole query is fixed in the path: an empty page token and filter, up to 10000 pipelines
     * in one page, sorted by created_at descending. The caller does no paging.
     */
    @RequestMapping(value = "/pipeline/apis/v1beta1/pipelines?page_token=&page_size=10000&sort_by=created_at%20desc&filter=", method = RequestMethod.GET)
    Map getAllPipeline(@RequestHeader("cookie") String cookie);

    /**
     * Unlike the lookups above, runId is bound as a path variable here, and the run JSON comes
     * back decoded into a raw Map.
     */
    @RequestMapping(value = "/pipeline/apis/v1beta1/runs/{runId}", method = RequestMethod.GET)
    Map getRunInfo(@RequestHeader("cookie") String cookie, @PathVariable("runId") String runId);

    /**
     * The body map is serialised as JSON and posted as the new run's definition, and the reply is
     * returned as a Map.
     */
    @RequestMapping(value = "/pipeline/apis/v1beta1/runs", method = RequestMethod.POST)
    Map createRun(@RequestHeader("cookie") String cookie, @RequestBody Map body);


    /**
     * Creates an inference service from the body map. The signature makes the cookie and the
     * x-xsrf-token header both required.
     */
    @RequestMapping(value = "/models/api/namespaces/kubeflow-user-example-com/inferenceservices", method = RequestMethod.POST)
    Map deploy(@RequestHeader("cookie") String cookie, @RequestHeader("x-xsrf-token") String xsrfToken,
                                   @RequestBody Map body);
}
