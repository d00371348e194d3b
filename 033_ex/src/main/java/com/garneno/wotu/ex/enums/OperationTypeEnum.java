/*
 * Two operation kinds: none, and one marked as time-consuming.
 */
package com.garneno.wotu.ex.enums;

public enum OperationTypeEnum {
    // 无
    NONE,
    // 耗时
    COST_TIME
}
