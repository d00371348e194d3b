package com.garneno.wotu.bpm.vo;

import java.util.List;

import lombok.Data;

/**
 * Expression argument naming the auditing groups of a task: roles and orgs.
 */
@Data
public class AuditGroupParam {
    List<Object> roles;
    List<Object> orgs;
}
