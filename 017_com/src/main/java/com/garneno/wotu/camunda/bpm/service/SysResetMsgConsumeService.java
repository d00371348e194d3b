/*
 * Kafka consumer contract typed on ResetProcessInstance input and OperationResult output. It adds
 * nothing to ConsumerConvention.
 */
package com.garneno.wotu.camunda.bpm.service;

import com.garneno.wotu.camunda.bpm.vo.OperationResult;
import com.garneno.wotu.camunda.bpm.vo.event.ResetProcessInstance;
import com.garneno.wotu.mq.kafka.core.service.ConsumerConvention;

public interface SysResetMsgConsumeService extends ConsumerConvention<ResetProcessInstance, OperationResult> {
}
