package com.garneno.wotu.bpm.vo;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.google.common.collect.Lists;
import lombok.Data;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * 流程实例信息
 */
@Data
public class BpmInstVO implements Serializable {
    /**
     * 流程ID
     */
    String defId;

    /**
     * 流程名称
     */
    String defName;

    /**
     * 流程key
     */
    String defKey;

    /**
     * 流程版本
     */
    Integer defVersion;
    /**
     * 流程实例ID
     */
    String instId;
    /**
     * 业务主键
     */
    String businessKey;
    /**
     * 结束时间
     */
    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone="GMT+8")
    Timestamp endTime;
    /**
     * 流程参数列表
     */
    List<BpmVarVO> vars = Lists.newLinkedList();
}
