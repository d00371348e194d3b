package com.garneno.wotu.devops.rancher;

import com.garneno.wotu.devops.rancher.type.project.Deployment;

import java.net.URI;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 构建发布等
 */
@FeignClient(name = "DeploymentService", url = "${wotu.rancher.url}")
public interface DeploymentService {
    /**
     * 创建部署
     * @param rancherUrl rancherUrl
     * @param token 信息
     * @return create response
     */
    @RequestMapping(value = "/createDeployment", method = RequestMethod.POST)
    String createDeployment(URI rancherUrl,
                            @RequestHeader("Authorization") String token);

    /**
     * 获取部署信息
     * @param rancherUrl rancherUrl
     * @param projectId String
     * @param namespace String
     * @param name String
     * @param token 信息
     * @return Deployment
     */
    @RequestMapping(value = "/project/{projectId}/workloads/deployment:{namespace}:{name}", method = RequestMethod.GET)
    Deployment getDeployment(URI rancherUrl,
                             @RequestParam(name = "projectId") String projectId,
                             @RequestParam(name = "namespace") String namespace,
                             @RequestParam(name = "name") String name,
                             @RequestHeader("Authorization") String token);

    /**
     * 更新部署信息
     * @param rancherUrl rancherUrl
     * @param projectId String
     * @param namespace String
     * @param name String
     * @param deployment deployment # DeploymentInformation
     * @param token 信息
     * @return json
     */
    @RequestMapping(value = "/project/{projectId}/workloads/deployment:{namespace}:{name}",method = RequestMethod.PUT)
    String updateDeployment(URI rancherUrl,
                            @RequestParam(name = "projectId") String projectId,
                            @RequestParam(name = "namespace") String namespace,
                            @RequestParam(name = "name") String name,
                            @RequestBody Deployment deployment,
                            @RequestHeader("Authorization") String token);

    /**
     * 重新部署，更新资源，拉取镜像资源
     * @param rancherUrl rancherUrl
     * @param projectId String
     * @param namespace String
     * @param name String
     * @param token 信息
     * @return json
     */
    @RequestMapping(value = "/project/{projectId}/workloads/deployment:{namespace}:{name}?action=redeploy",method = RequestMethod.POST)
    String redeployDeployment(URI rancherUrl,
                              @RequestParam(name = "projectId") String projectId,
                              @RequestParam(name = "namespace") String namespace,
                              @RequestParam(name = "name") String name,
                              @RequestHeader("Authorization") String token);
}
