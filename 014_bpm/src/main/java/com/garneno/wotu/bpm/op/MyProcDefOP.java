/*
 * Query argument holding only the id of the user who starts processes.
 */
package com.garneno.wotu.bpm.op;

import java.io.Serializable;

import lombok.Data;

@Data
public class MyProcDefOP implements Serializable {
    String startUserId;
}
