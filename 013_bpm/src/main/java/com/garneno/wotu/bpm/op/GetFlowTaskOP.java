package com.garneno.wotu.bpm.op;

import java.io.Serializable;

import lombok.Data;

/**
 * Task query conditions; blank values are not filtered on. The auditor, his roles (comma
 * separated) and his org pick the tasks assigned to or offered to them.
 */
@Data
public class GetFlowTaskOP implements Serializable {
    String processDefinitionKey;
    String createId;
    String taskId;
    String branchId;
    String auditorId;
    String auditRoleId;
    String auditOrgId;
}
