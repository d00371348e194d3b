package com.garneno.wotu.devops.rancher;

import java.net.URI;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 获取部署项目列表
 */
@FeignClient(name = "ProjectService", url = "${wotu.rancher.url}")
public interface ProjectService {
    /**
     * 获取部署项目列表
     * @param rancherUrl rancherUrl
     * @param token 信息
     * @return string
     */
    @RequestMapping("/projects")
    String getProjects(URI rancherUrl,
                            @RequestHeader("Authorization") String token);

}
