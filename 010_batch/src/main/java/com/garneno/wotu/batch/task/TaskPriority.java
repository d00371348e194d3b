/*
 * Three priorities; grabTask drains High, then Normal, then Low within each slot.
 */
package com.garneno.wotu.batch.task;

public enum TaskPriority {
    High,
    Normal,
    Low
}
