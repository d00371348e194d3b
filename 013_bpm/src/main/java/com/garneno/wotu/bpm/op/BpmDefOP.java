/*
 * Parameters for process-definition operations; Lombok @Data generates the accessors. byAct starts
 * as false, and every other field starts as null.
 */
package com.garneno.wotu.bpm.op;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class BpmDefOP implements Serializable  {
	List<String> defIds;
	@Schema(title = "流程定义id")
	String defKey;
	String bpmType;
	String isDraft;
	@Schema(title = "系统id")
	String projectId;
	@Schema(title = "流程分类")
	String category;

	String branchId;

	GetFlowTaskOP flowTaskOP;

	Boolean byAct = false;
}
