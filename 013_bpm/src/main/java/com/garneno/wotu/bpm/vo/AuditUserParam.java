package com.garneno.wotu.bpm.vo;

import java.util.List;

import lombok.Data;

/**
 * Expression argument naming the auditors of a task: users and the users they delegate to.
 */
@Data
public class AuditUserParam {
    List<Object> users;
    List<Object> userDelegations;
}
