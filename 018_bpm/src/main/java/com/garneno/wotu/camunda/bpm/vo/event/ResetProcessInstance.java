/*
 * Serializable request to reset one process instance: its id and a reason, of which
 * BpmService.reset reads only the id.
 */
package com.garneno.wotu.camunda.bpm.vo.event;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ResetProcessInstance implements Serializable {
    private String processInstanceId;
    private String reason;
}
