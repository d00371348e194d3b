package com.garneno.wotu.bpm.op;

import java.io.Serializable;

import lombok.Data;

/**
 * The requests a user started; state "1" running, "2" finished.
 */
@Data
public class MyRequestOP implements Serializable {
    String startUserId;
    String defKey;
    String branchId;
    String state;
    Integer pageNo;
    Integer pageSize;
}
