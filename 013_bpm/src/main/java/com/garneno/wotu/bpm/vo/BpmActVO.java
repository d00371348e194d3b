/*
 * Carries one node of a process run to clients: process and node names, start and end times,
 * auditor, opinion and approval result, node type, whether it finished, and who still has it
 * pending. Lombok @Data generates accessors, equals, hashCode and toString, and @Schema titles
 * label fields in the OpenAPI docs.
 */
package com.garneno.wotu.bpm.vo;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import java.io.Serializable;

@Data
public class BpmActVO implements Serializable {
    /**
     * 流程名称
     */
    @Schema(title = "流程名称")
    String defName;
    /**
     * 节点名称
     */
    @Schema(title = "节点名称")
    String name;
    /**
     * 开始时间
     */
    @Schema(title = "开始时间")
    String startTime;
    /**
     * 结束时间
     */
    @Schema(title = "结束时间")
    String endTime;
    /**
     * 审核人
     */
    @Schema(title = "审核人")
    Object auditorId;
    /**
     * 审核姓名
     */
    @Schema(title = "审核姓名")
    Object auditorName;
    /**
     * 审核意见
     */
    @Schema(title = "审核意见")
    Object approveOpinion;

    /**
     * Typed Object like the auditor fields, so any value passes through; Lombok names its
     * accessors getIsApproved and setIsApproved.
     */
    @Schema(title = "是否通过")
    Object isApproved;
/**
     * 节点类型
     */
    @Schema(title = "节点类型")
    String actType;
    /**
     * 是否完成
     */
    @Schema(title = "是否完成")
    Boolean finished;
    /**
     * 待办人名称
     */
    @Schema(title = "代办人名称")
    String todoAuditUserNames;
    /**
     * 待办角色名称
     */
    @Schema(title = "代办角色名称")
    String todoAuditRoleNames;

    /**
     * 待办组织名称
     */
    @Schema(title = "代办人组织名称")
    String todoAuditOrgNames;
    /**
     * 所有待办人名称
     */
    @Schema(title = "结束时间")
    String todoAllAuditUserNames;
    String startor;
    String startorName;
}
