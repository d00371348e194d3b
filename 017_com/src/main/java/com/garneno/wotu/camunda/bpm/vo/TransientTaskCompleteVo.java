package com.garneno.wotu.camunda.bpm.vo;

import java.io.Serializable;

/**
 * Argument type of the host-side notification and to-do contracts; no member is read in the project.
 */
public class TransientTaskCompleteVo implements Serializable {
}
