package com.garneno.wotu.bpm.vo;

import lombok.Data;

/**
 * One process variable: its name, value and scope ("global" or "local").
 */
@Data
public class BpmVarVO {
    String name;
    Object value;
    String scope;
}
