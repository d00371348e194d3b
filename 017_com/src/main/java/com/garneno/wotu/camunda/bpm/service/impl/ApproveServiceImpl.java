/*
 * Replays stored asynchronous approvals, held as AsyncApproveEntity records, into the workflow
 * engine. A Kafka message carrying a record pk reaches consume, which calls approve. approve and
 * reject both rebuild an ApproveParameter from the record and pass it to bpmService.push. If push
 * fails, the current transaction is marked rollback-only. A separate REQUIRES_NEW transaction then
 * deletes the record when the error text shows the task or execution was already gone, or
 * otherwise saves the error on it. Only the other failures are rethrown. sendBack restarts each
 * still-open task with the bill reloaded into the domain variable.
 */
package com.garneno.wotu.camunda.bpm.service.impl;

import com.garneno.wotu.Conv;
import com.garneno.wotu.camunda.bpm.entity.AsyncApproveEntity;
import com.garneno.wotu.camunda.bpm.entity.AsyncTaskEntity;
import com.garneno.wotu.camunda.bpm.repository.AsyncApproveEntityRepository;
import com.garneno.wotu.camunda.bpm.service.ApproveService;
import com.garneno.wotu.camunda.bpm.service.BpmService;
import com.garneno.wotu.camunda.bpm.service.IBpmNotificationProvider;
import com.garneno.wotu.camunda.bpm.vo.approve.ApproveOpinionInfo;
import com.garneno.wotu.camunda.bpm.vo.approve.ApproveParameter;
import com.garneno.wotu.data.jpa.EntityService;
import com.garneno.wotu.mq.kafka.core.annotation.ConsumerMethod;
import com.garneno.wotu.mq.kafka.core.entity.KafkaConsumerReport;
import com.garneno.wotu.util.extension.ExceptionUtil;
import com.garneno.wotu.util.extension.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.camunda.bpm.engine.ProcessEngine;
import org.camunda.bpm.engine.task.Task;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.transaction.support.TransactionTemplate;

@Service
@Primary
public class ApproveServiceImpl implements ApproveService {
    private static final Logger log = LoggerFactory.getLogger(ApproveServiceImpl.class);
    @Autowired
    private BpmService bpmService;
    @Autowired
    private AsyncApproveEntityRepository asyncApproveEntityRepository;
    @Autowired
    private TransactionTemplate transactionTemplate;
    @Autowired
    private IBpmNotificationProvider notificationProvider;
    @Autowired
    private ProcessEngine processEngine;

    @Autowired
    private EntityService<Long> entityService;

    @Override
    public String buildScene() {
        return "TaskAsyncApprove";
    }

    @Override
    public String buildUniqueKey(ConsumerRecord<String, Long> message) {
        return String.valueOf(message.value().longValue());
    }

    /**
     * Runs inside a transaction that rolls back on any exception. approve relies on this when it
     * marks the transaction rollback-only after push fails. The report's compensation flag becomes
     * isAutoCompensation.
     */
    @ConsumerMethod
    @Transactional(rollbackFor = Exception.class)
    public void consume(KafkaConsumerReport report) {
        approve(Conv.asLong(report.getMessage()), report.isCompensation());
    }

    @Override
    public List<AsyncApproveEntity> getErrorAsyncApproveEntities(String branchId) {
        // Returns every record that findAllByBranchId yields for the branch. This method applies
        // no filter on hasError.
        return asyncApproveEntityRepository.findAllByBranchId(branchId);
    }

    @Override
    public void approve(long asyncApproveEntityPk, boolean isAutoCompensation) {
        AsyncApproveEntity entity = asyncApproveEntityRepository.findById(asyncApproveEntityPk).orElse(null);
        // An unknown pk returns quietly, so a message for a record that has already been deleted
        // does nothing.
        if (entity == null)
            return;
        ApproveParameter p = new ApproveParameter();
        p.setAsync(false);
        p.setProcessInstanceId(entity.getProcessInstanceId());
        p.setAuditorId(entity.getAuditorId());
        p.setIsApproved(entity.getIsApproved());
        p.setEquipmentCode(entity.getEquipmentCode());
        p.setSource(entity.getSource());
        // The bill JSON is copied only when non-empty. For a null or empty stored value, the
        // parameter keeps its own default.
        if (Strings.isNullOrEmpty(entity.getBillJsonString()) == false)
            p.setBillJsonString(entity.getBillJsonString());
        ApproveOpinionInfo option = new ApproveOpinionInfo();
        option.setApproveOpinion(entity.getApproveOpinion());
        option.setRtOpinion(entity.getRtOpinion());
        option.setFileUrl(entity.getFileUrl());
        p.setApproveOpinion(option);
        List<String> taskIds = new ArrayList<>();
        // Task ids keep the order in which entity.getTasks() returns them.
        for (AsyncTaskEntity task : entity.getTasks())
            taskIds.add(task.getTaskId());
        p.setTaskIds(taskIds);
        try {
            // Passes an empty string as the third argument, whereas reject passes the record's
            // stored errorInfo.
            bpmService.push(p, entity, "");
        } catch (Exception ex) {
            // Marks rollback only when a real transaction is active, for example when called
            // through consume. Without one, currentTransactionStatus() throws
            // NoTransactionException.
            if (TransactionSynchronizationManager.isActualTransactionActive())
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            String msg = ExceptionUtil.getAllExceptionMessage(ex);
            // Decides by substring on the combined exception messages. Text containing "task is
            // null" or "execution is null" leads to the record being deleted and the exception
            // being swallowed.
            boolean isConcurrency = msg.contains("task is null") || msg.contains("execution is null");
            // Caps the stored text at 2000 characters. A 2500-character message keeps only its
            // first 2000.
            if (msg.length() > 2000)
                msg = Strings.substring(msg, 0, 2000);
            // REQUIRES_NEW lets the error bookkeeping commit on its own. Inside the outer
            // rollback-only transaction, the delete or error save would be rolled back with
            // everything else.
            transactionTemplate.setPropagationBehavior(Propagation.REQUIRES_NEW.value());
            transactionTemplate.setIsolationLevel(Isolation.DEFAULT.value());
            String finalMsg = msg;
            transactionTemplate.executeWithoutResult(status -> {
                try {
                    // Reloads the record inside the new transaction, because the outer
                    // transaction's copy belongs to the rolled-back work.
                    AsyncApproveEntity e = asyncApproveEntityRepository.findById(asyncApproveEntityPk).orElse(null);
                    if (e == null)
                        return;
                    if (isConcurrency)
                        asyncApproveEntityRepository.delete(e);
                    else {
                        e.setHasError(1);
                        e.setErrorInfo(finalMsg);
                        asyncApproveEntityRepository.saveAndFlush(e);
                        // Only compensation runs notify. The details are read from the engine
                        // first; a missing task or authenticatedUserId variable leaves that
                        // detail empty.
                        if (isAutoCompensation) {
                            String branchId = e.getBranchId();
                            String startId = e.getStartId();
                            String instId = e.getProcessInstanceId();
                            String auditorId = e.getAuditorId();
                            // With no tasks on the record, findFirst().get() throws
                            // NoSuchElementException. The catch below then rolls back the saved
                            // error, and that exception leaves executeWithoutResult in place of
                            // ex.
                            Task firstTask = processEngine.getTaskService().createTaskQuery().processInstanceId(instId).taskId(e.getTasks().stream().findFirst().get().getTaskId()).singleResult();
                            String taskName = firstTask == null ? "" : Conv.NS(firstTask.getName());
                            // A process variable that is missing comes back as null and becomes an
                            // empty detail through Conv.NS.
                            String startor = Conv.NS(processEngine.getRuntimeService().getVariable(instId, "authenticatedUserId"));
                            String billTypeCode = e.getBillTypeCode();
                            String billId = Conv.NS(processEngine.getRuntimeService().getVariable(instId, "billId"));
                            String procDefName = Conv.NS(processEngine.getRuntimeService().getVariable(instId, "WorkFlowName"));
                            try {
                                // runAsync runs the notification on the common pool, but join
                                // makes this thread wait for it. exceptionally logs and returns
                                // null, so a failure in notifyApproveError does not escape join.
                                CompletableFuture.runAsync(
                                        () -> {
                                            notificationProvider
                                                    .notifyApproveError(
                                                            branchId, startId, instId,
                                                            auditorId, taskName, startor,
                                                            finalMsg);
                                        }
                                ).exceptionally(t -> {
                                    log.error("发送异步审核错误提醒消息异常:" + ExceptionUtil.getAllExceptionMessage(t));
                                    return null;
                                }).join();
                            }catch (Exception n){
                                log.error("发送异步审核错误提醒消息异常1:" + ExceptionUtil.getAllExceptionMessage(n));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Undoes this inner transaction's delete or error save and rethrows. That
                    // exception then escapes executeWithoutResult, and ex is never rethrown.
                    status.setRollbackOnly();
                    throw e;
                }
            });
            // Concurrency failures end here after the record is deleted. Every other failure is
            // rethrown so consume's transaction rolls back and the caller sees the error.
            if (isConcurrency == false)
                throw ex;
        }
    }

    @Override
    public void ignore(long asyncApproveEntityPk) {
        // Removes only the stored record. The engine state of the process instance is left
        // untouched.
        asyncApproveEntityRepository.deleteById(asyncApproveEntityPk);
    }

    @Override
    public void reject(long asyncApproveEntityPk) {
        // Follows the same path as approve, with three differences: isApproved is forced to false,
        // the stored errorInfo goes to push, and no error notification is ever sent.
        AsyncApproveEntity entity = asyncApproveEntityRepository.findById(asyncApproveEntityPk).orElse(null);
        if (entity == null)
            return;
        ApproveParameter p = new ApproveParameter();
        p.setAsync(false);
        p.setProcessInstanceId(entity.getProcessInstanceId());
        p.setAuditorId(entity.getAuditorId());
        p.setIsApproved(false);
        p.setEquipmentCode(entity.getEquipmentCode());
        p.setSource(entity.getSource());
        if (Strings.isNullOrEmpty(entity.getBillJsonString()) == false)
            p.setBillJsonString(entity.getBillJsonString());
        ApproveOpinionInfo option = new ApproveOpinionInfo();
        option.setApproveOpinion(entity.getApproveOpinion());
        option.setRtOpinion(entity.getRtOpinion());
        option.setFileUrl(entity.getFileUrl());
        p.setApproveOpinion(option);
        List<String> taskIds = new ArrayList<>();
        for (AsyncTaskEntity task : entity.getTasks())
            taskIds.add(task.getTaskId());
        p.setTaskIds(taskIds);
        try {
            bpmService.push(p, entity, entity.getErrorInfo());
        } catch (Exception ex) {
            if (TransactionSynchronizationManager.isActualTransactionActive())
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            String msg = ExceptionUtil.getAllExceptionMessage(ex);
            boolean isConcurrency = msg.contains("task is null") || msg.contains("execution is null");
            if (msg.length() > 2000)
                msg = Strings.substring(msg, 0, 2000);
            transactionTemplate.setPropagationBehavior(Propagation.REQUIRES_NEW.value());
            transactionTemplate.setIsolationLevel(Isolation.DEFAULT.value());
            String finalMsg = msg;
            transactionTemplate.executeWithoutResult(status -> {
                try {
                    AsyncApproveEntity e = asyncApproveEntityRepository.findById(asyncApproveEntityPk).orElse(null);
                    if (e == null)
                        return;
                    if (isConcurrency)
                        asyncApproveEntityRepository.delete(e);
                    else {
                        e.setHasError(1);
                        e.setErrorInfo(finalMsg);
                        asyncApproveEntityRepository.saveAndFlush(e);
                    }
                } catch (Exception e) {
                    status.setRollbackOnly();
                    throw e;
                }
            });
            if (isConcurrency == false)
                throw ex;
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void sendBack(long asyncApproveEntityPk) {
        AsyncApproveEntity entity = asyncApproveEntityRepository.findById(asyncApproveEntityPk).orElse(null);
        if (entity == null)
            return;
        // Each task id from the record is looked up in the record's instance. A task that is no
        // longer open makes the query return null and is skipped.
        for (String taskId : entity.getTasks().stream().map(t -> t.getTaskId()).collect(Collectors.toList())) {
            Task task = processEngine.getTaskService().createTaskQuery().processInstanceId(entity.getProcessInstanceId()).taskId(taskId).singleResult();
            if (task != null) {
                recalculate(task);
            }
        }
    }

    private void recalculate(Task task) {
        // Reads the BillPk variable as text and parses it. A missing variable throws
        // NullPointerException at toString(), and non-numeric text throws NumberFormatException.
        // Either one rolls back sendBack's transaction.
        long pk = Long.parseLong(processEngine.getRuntimeService().getVariable(task.getProcessInstanceId(), "BillPk").toString());
        String billEntityType = processEngine.getRuntimeService().getVariable(task.getProcessInstanceId(), "BillEntityType").toString();
        Object bill = entityService.getEntityById(pk, billEntityType, true);
        // Cancels every activity instance at the task's definition key and starts that activity
        // again, with domain set to the bill just reloaded. The engine therefore recreates the
        // task rather than keeping the old one.
        processEngine.getRuntimeService().createProcessInstanceModification(task.getProcessInstanceId())
                .cancelAllForActivity(task.getTaskDefinitionKey()).startBeforeActivity(task.getTaskDefinitionKey())
                .setVariable("domain", bill).execute();
    }
}
