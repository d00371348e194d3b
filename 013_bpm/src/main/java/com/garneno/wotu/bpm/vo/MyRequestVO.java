/*
 * Summarises one process request for listing: instance, start and end times, starter, current task
 * and auditor, branch and business keys. Lombok @Data supplies the accessors.
 */
package com.garneno.wotu.bpm.vo;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

import java.sql.Timestamp;

@Data
public class MyRequestVO {
    String instId;
    /**
     * Both times are written as yyyy-MM-dd HH:mm:ss in GMT+8, whatever the server's own time zone.
     */
    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone="GMT+8")
    Timestamp startTime;
    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone="GMT+8")
    Timestamp endTime;
    String startUserId;
    String name;
    String partnerDept;
    String partner;
    String billId;
    String state;
    String currTaskId;
    String currTaskName;
    String currAuditor;
    String branchId;
    String branchName;
    String businessKey;
    String BelongStandard;
    @Schema(description = "流程定义key")
    String defKey;
    @Schema(description = "流程定义key,加了branch")
    String actKey;

}
