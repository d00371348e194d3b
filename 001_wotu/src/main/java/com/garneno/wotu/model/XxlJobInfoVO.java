/*
 * Carries the per-job fields a caller may set for a scheduled job; Lombok's @Data generates its
 * accessors. JobHelper copies it into XxlJobInfo through BeanConvertUtil and sets the scheduling
 * strategy fields itself.
 */
package com.garneno.wotu.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@ApiModel(value = "xxljob添加任务实体", description = "XxlJobInfoVO")
@Data
public class XxlJobInfoVO {

    /**
     * add ignores this and sends 0; update passes it on to pick the job to edit.
     */
    @ApiModelProperty("主键id")
    private int id;

    //程序执行器主键ID
    @ApiModelProperty("执行器主键ID")
    private int jobGroup;

    //任务描述
    @ApiModelProperty("任务描述")
    private String jobDesc;

    //负责人
    @ApiModelProperty("负责人")
    private String author;

    //报警邮件
    @ApiModelProperty("报警邮件")
    private String alarmEmail;

    //调度配置，值含义取决于调度类型
    @ApiModelProperty("调度配置，值含义取决于调度类型")
    private String scheduleConf;

    //执行器，任务Handler名称
    @ApiModelProperty("执行器，任务Handler名称")
    private String executorHandler;

    //执行器，任务参数
    @ApiModelProperty("执行器，任务参数")
    private String executorParam;

    //任务执行超时时间，单位秒
    @ApiModelProperty("任务执行超时时间，单位秒")
    private int executorTimeout;

    //失败重试次数
    @ApiModelProperty("失败重试次数")
    private int executorFailRetryCount;



}
