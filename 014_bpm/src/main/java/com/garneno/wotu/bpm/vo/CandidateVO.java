package com.garneno.wotu.bpm.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A user, role or org that may handle a task; equal when id and name are equal.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CandidateVO {
    String id;
    String name;
}
