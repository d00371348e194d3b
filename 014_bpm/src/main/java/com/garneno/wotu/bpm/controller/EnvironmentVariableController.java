/*
 * Exposes a single read-only GET endpoint under /api that returns the ClassInfo list built by
 * EnvironmentVariableService, adding no logic of its own.
 */
package com.garneno.wotu.bpm.controller;

import com.garneno.wotu.bpm.service.EnvironmentVariableService;
import com.garneno.wotu.bpm.vo.ClassInfo;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/api")
@Tag(name = "环境变量控制器", description = "环境变量api接口")
public class EnvironmentVariableController {
	@Autowired
	private EnvironmentVariableService environmentVariableService;
	
	@Operation(description = "getAllBpmnInterfaceComponents")
    @GetMapping("/bpm/em/getAllBpmnInterfaceComponents")
    public List<ClassInfo> getAllBpmnInterfaceComponents(){
		// The list goes back unchanged and Spring serializes it to the response body, so an empty
		// list reaches the client as an empty JSON array.
		return environmentVariableService.getAllBpmnInterfaceComponents();
	}
}
