package com.garneno.wotu.camunda.bpm.vo;

/**
 * Names of process variables read and written through the engine. Lookups match names exactly, and
 * the casing here is mixed ("StartId" versus "branchId"), so these constants should be used rather
 * than retyped.
 */
public class VariableKeys {
    public static final String StartId = "StartId";
    public static final String BranchId = "branchId";
    public static final String Domain = "domain";
    public static final String BillId = "billId";
    public static final String BillPk = "BillPk";
    public static final String BillTypeCode = "billTypeCode";
    public static final String BillEntityType = "BillEntityType";
    public static final String IncludeChild = "IncludeChild";
    public static final String ProcessDefinitionKey = "processDefinitionKey";
    public static final String AuthenticatedUserId = "authenticatedUserId";
    public static final String BusinessKey = "businessKey";
    /**
     * "execution", "caseExecution", "task" and "authenticatedUserId" are the names Camunda's
     * expression language uses for the current execution, case execution, task and logged-in user.
     */
    public static final String ExecutionKey = "execution";
    public static final String CaseExecutionKey = "caseExecution";
    public static final String TaskKey = "task";
    public static final String IsApproved = "IsApproved";
    public static final String AuditorId = "AuditorId";
    public static final String EquipmentCode = "EquipmentCode";
    public static final String Source = "Source";
    public static final String ApproveOpinionObject = "ApproveOpinionObject";
    public static final String FlowId = "FlowId";
    public static final String FlowName = "FlowName";
}
