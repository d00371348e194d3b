/*
 * Declares a Spring Cloud OpenFeign client, which Spring implements by sending HTTP GET requests
 * to the wotu-sys service. Each method sends the ziy string as a query parameter and decodes the
 * response body into its return type.
 */
package com.garneno.wotu.sys.service;

import com.garneno.wotu.sys.entity.MdmHrPerson;
import com.garneno.wotu.sys.entity.UserExtend;

import io.swagger.v3.oas.annotations.media.Schema;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The contextId gives this client its own bean name, so it can coexist with other Feign clients
 * that target wotu-sys, such as ProjectService.
 */
@FeignClient(name = "wotu-sys", contextId = "hrPersonService")
@Schema(title = "主数据人员")
public interface HrPersonService {
    /**
     * 根据ziy获得人员
     */
    @GetMapping("/api/hrperson/getPerson")
    MdmHrPerson getPerson(@RequestParam("ziy") String ziy);

    /**
     * 根据ziy获得人员姓名
     */
    @GetMapping("/api/hrperson/getPersonName")
    String getPersonName(@RequestParam("ziy") String ziy);


    /**
     * 根据ziy获得人员扩展
     */
    @GetMapping("/api/hrperson/getExtend")
    UserExtend getPersonExtend(@RequestParam("ziy") String ziy);
}
