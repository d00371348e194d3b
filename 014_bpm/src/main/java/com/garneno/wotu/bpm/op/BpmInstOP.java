package com.garneno.wotu.bpm.op;

import java.io.Serializable;

import lombok.Data;

/**
 * Finished-instance query: definition key and branch, the task filter of the auditor, and a page
 * (both page values null for no paging).
 */
@Data
public class BpmInstOP implements Serializable {
    String defKey;
    String branchId;
    GetFlowTaskOP flowTaskOP;
    Integer page;
    Integer pageSize;
}
