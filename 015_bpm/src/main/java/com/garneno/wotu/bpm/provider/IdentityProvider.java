/*
 * Two lookups called from process expressions. Each takes the current execution and a JSON string
 * and returns a list of strings.
 */
package com.garneno.wotu.bpm.provider;

import java.util.List;

import org.camunda.bpm.engine.delegate.DelegateExecution;

/**
 * Auditors for process expressions, e.g. ${IdentityProvider.FindAuditUser(execution, '{"users":["u1"]}')}.
 */
public interface IdentityProvider {

    List<String> FindAuditUser(DelegateExecution delegateExecution, String jsonStr);

    List<String> FindAuditGroup(DelegateExecution delegateExecution, String jsonStr);
}
