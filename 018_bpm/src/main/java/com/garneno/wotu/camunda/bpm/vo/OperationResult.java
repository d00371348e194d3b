/*
 * Serializable operation outcome: a success flag and a message, with Lombok accessors, equality
 * and both constructors.
 */
package com.garneno.wotu.camunda.bpm.vo;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class OperationResult implements Serializable {
    private boolean success;
    private String message;
}
