/*
 * Lombok @Data generates accessors, equals and hashCode for these package-private fields, which
 * Jackson serializes by name.
 */
package com.garneno.wotu.bpm.vo;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.google.common.collect.Lists;

import java.sql.Timestamp;
import java.util.List;

import lombok.Data;

/**
 * A running or finished task; the query columns map onto these names.
 */
@Data
public class BpmTaskVO {
    String defId;
    String defKey;
    String defName;
    String defActKey;
    String instId;
    String taskId;
    String taskName;
    String assignee;
    String businessKey;
    String projectId;
    String formKey;
    String candidateUser;
    String candidateGroup;
    /**
     * Written as text in the yyyy-MM-dd HH:mm:ss pattern in GMT+8, whatever the server's zone.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    Timestamp startTime;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    Timestamp endTime;
    /**
     * Starts as an empty linked list, so a task without variables serializes as [] rather than
     * null.
     */
    List<BpmVarVO> vars = Lists.newLinkedList();
}
