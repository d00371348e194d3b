/*
 * Gathers the name strings that BPM code uses to read and write process variables, so that writers
 * and readers spell each name the same way. The keys fall into system variables, user variables
 * set during approval, and variables used for task jumps.
 */
package com.garneno.wotu.bpm.vo;

public class VariableKeys {
    /**
     * 流程用到的bpm系统变量
     */
    public final static String StartId = "StartId";
    /**
     * The values are case-sensitive and mixed in style. StartId maps to "StartId" but BranchId
     * maps to "branchId", so use each constant's value exactly as written instead of deriving it
     * from the constant's name.
     */
    public final static String BranchId="branchId";
    public final static String Domain ="domain";
    public final static String BillId="billId";
    public final static String BillPk="BillPk";
    public final static String BillTypeCode="billTypeCode";
    public final static String BillEntityType="BillEntityType";
    public final static String IncludeChild="IncludeChild";
    public final static String ProcessDefinitionKey ="processDefinitionKey";
    public final static String AuthenticatedUserId ="authenticatedUserId";
    public final static String BusinessKey="businessKey";
    public final static String ExecutionKey ="execution";
    public final static String CaseExecutionKey="caseExecution";
    public final static String TaskKey="task";

    /**
     * 流程用到的bpm用户变量
     */
    public  final static String IsApproved="IsApproved";
    public final static  String AuditorId="AuditorId";
    public final static  String AuditorName="AuditorName";
    public  final static String EquipmentCode="EquipmentCode";
    public final static String ApproveOpinionObject="ApproveOpinionObject";
    public final static  String ApproveOpinion="ApproveOpinion";


    public final static String FlowId ="FlowId";

    public final static String FlowName ="FlowName";

    /**
     * 发起人
     */
    public final static String Startor ="startor";


    // 任务跳转使用的变量

    /**
     * 最近的任务key
     */
    public final static String BeforeTaskKey="beforeTaskKey";

    /**
     * 跳转到key任务
     */
    public final static String AuditToTaskKey="auditToTaskKey";
    /**
     * 跳到最近完成的任务key
     */

    public final static String AuditToBeforeTaskKey="auditToBeforeTaskKey";
    /**
     * 撤回的用户任务key
     */
    public final static String AuditToBackTaskKey="auditToBackTaskKey";




}
