package com.garneno.wotu.camunda.bpm.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * The condition expression of one sequence flow.
 */
@Data
public class ProcessDefinitionExpressionInfo implements Serializable {
    private String actId;
    private String expression;
}
