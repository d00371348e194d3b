/*
 * Carries a process definition's category, key, name and instance count.
 */
package com.garneno.wotu.bpm.vo;

import lombok.Data;

@Data
public class MyProcDefVO {
    String category;
    String defKey;
    String name;
    Long instCount;
}
