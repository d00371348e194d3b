package com.garneno.wotu.bpm.op;

import java.io.Serializable;

import lombok.Data;

/**
 * Instance query. startTime/endTime are dates (yyyy-MM-dd); branchId, counterSignatureType and
 * cooperateScopeChange take comma separated values; state "1" running, "2" finished, "3" sent
 * back; auditorTime one of 12H, 24H, 3D, 10D, 15D.
 */
@Data
public class ProcInstQueryOP implements Serializable {
    String startTime;
    String endTime;
    String defKey;
    String startUserId;
    String state;
    String taskName;
    String auditorTime;
    String auditorId;
    String billId;
    String branchId;
    String counterSignatureType;
    String cooperateScopeChange;
    Integer pageNo;
    Integer pageSize;
}
