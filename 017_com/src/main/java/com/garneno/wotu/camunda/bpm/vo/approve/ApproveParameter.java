/*
 * Serializable approval data with Lombok accessors, equals and hashCode.
 */
package com.garneno.wotu.camunda.bpm.vo.approve;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * An approval of some tasks of one process instance.
 */
@Data
public class ApproveParameter implements Serializable {
    private boolean async;
    private String processInstanceId;
    private List<String> taskIds;
    private String auditorId;
    /**
     * A Boolean, so it can be null as well as true or false.
     */
    private Boolean isApproved;
    private String equipmentCode;
    private String source;
    private String billJsonString;
    /**
     * A nested object; AsyncApproveEntity keeps the same three values as flat columns.
     */
    private ApproveOpinionInfo approveOpinion;
}
