package com.garneno.wotu.bpm.vo;

/**
 * 描述: 常量
 **/
public class VariableKeys {
    /**
     * 启动ID (业务标识)
     */
    public static final String StartId = "StartId";

    /**
     * 所属公司ID
     */
    public static final String BranchId = "branchId";

    /**
     * 所属域
     */
    public static final String Domain = "domain";

    /**
     * 业务ID
     */
    public static final String BillId = "billId";

    /**
     * 数据库存储主键
     */
    public static final String BillPk = "BillPk";

    /**
     * 单据类型码
     */
    public static final String BillTypeCode = "billTypeCode";

    /**
     * 单据实体类型
     */
    public static final String BillEntityType = "BillEntityType";

    /**
     * 流程实例签收时是否包含下级组织变量key
     */
    public static final String IncludeChild = "IncludeChild";

    /**
     * flowable 流程定义key
     */
    public static final String ProcessDefinitionKey = "processDefinitionKey";

    /**
     * flowable 验证用户
     */
    public static final String AuthenticatedUserId = "authenticatedUserId";

    /**
     * flowable 业务key
     */
    public static final String BusinessKey = "businessKey";

    /**
     * flowable 流程实例key
     */
    public static final String ExecutionKey = "execution";

    /**
     * flowable Case实例key
     */
    public static final String CaseExecutionKey = "caseExecution";

    /**
     * flowable 任务key
     */
    public static final String TaskKey = "task";

    /**
     * 审核是否通过
     */
    public static final String IsApproved = "IsApproved";

    /**
     * 审核人ID
     */
    public static final String AuditorId = "AuditorId";

    /**
     * 审核人名称
     */
    public static final String AuditorName = "AuditorName";

    /**
     * 设备编码
     */
    public static final String EquipmentCode = "EquipmentCode";

    /**
     * 审核意见对象
     */
    public static final String ApproveOpinionObject = "ApproveOpinionObject";

    /**
     * 审核意见
     */
    public static final String ApproveOpinion = "ApproveOpinion";

    /**
     * 执行的流程ID (表)
     */
    public static final String FlowId = "FlowId";

    /**
     * 执行的流程名称
     */
    public static final String FlowName = "FlowName";

    /**
     * 流程发起人
     */
    public static final String Startor = "startor";

}
