/*
 * Feign client for the host in wotu.kubeflow.model-host. Each call sends one prediction request to
 * /v1/models/{serviceName}:predict.
 */
package com.garneno.wotu.devops.kubeflow;

import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@FeignClient(name = "ModelService", url = "${wotu.kubeflow.model-host}")
public interface ModelService {

    /**
     * The JSON body map is sent with an explicit Host header, so a request can name a host other
     * than the configured base URL. The cookie is forwarded and the reply is decoded into a Map.
     */
    @RequestMapping(value = "/v1/models/{serviceName}:predict", method = RequestMethod.POST,
            consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8")
    Map apiCall(@RequestHeader("cookie") String cookie,
                @RequestHeader("Host") String host,
                @PathVariable(name="serviceName") String serviceName,
                @RequestBody Map data);
}
