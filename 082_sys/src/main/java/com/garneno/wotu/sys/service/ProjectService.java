/*
 * OpenFeign client for project lookups on wotu-sys: list all projects, list those for one orgId,
 * or fetch one by id. Each call is a GET request, and the response body is decoded into Project
 * objects.
 */
package com.garneno.wotu.sys.service;

import com.garneno.wotu.sys.entity.Project;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The contextId differs from hrPersonService, so both clients for wotu-sys register without a bean
 * name clash.
 */
@FeignClient(name = "wotu-sys", contextId = "projectService")
@Schema(title = "项目")
public interface ProjectService {
    /**
     * 查询所有项目
     */
    @GetMapping("/api/project/getProjects")
    List<Project> getProjects();

    /**
     * 查询组织下所有项目
     * @param orgId 组织id
     */
    @GetMapping("/api/project/findAllByOrgId")
    List<Project> findAllByOrgId(@RequestParam("orgId") String orgId);

    /**
     * 根据编号查询
     */
    @GetMapping("/api/project/getById")
    Project getById(@RequestParam("id") Long id);
}
