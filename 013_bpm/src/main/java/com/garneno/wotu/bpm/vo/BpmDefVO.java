package com.garneno.wotu.bpm.vo;

import lombok.Data;

import java.io.Serializable;

/**
 * 流程信息
 */
@Data
public class BpmDefVO implements Serializable {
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
     * 流程分类
     */
    String category;
}
