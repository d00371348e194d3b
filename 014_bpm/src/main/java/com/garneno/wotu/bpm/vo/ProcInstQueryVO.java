package com.garneno.wotu.bpm.vo;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.sql.Timestamp;
import java.util.List;

import lombok.Data;

/**
 * One row of the instance query, with the current task and its auditors filled in afterwards.
 */
@Data
public class ProcInstQueryVO {
    String instId;
    String defKey;
    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone="GMT+8")
    Timestamp startTime;
    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone="GMT+8")
    Timestamp endTime;
    String startUserId;
    String businessKey;
    String deleteReason;
    Long duration;
    String name;
    String partnerDept;
    String partner;
    String billId;
    String branchId;
    String branchName;
    String state;
    String currTaskId;
    String currTaskName;
    String currAuditor;
    List<BpmVarVO> vars;
}
