/*
 * Tests the asynchronous approval service against a deployed asyncApprove process. Each test
 * stores an approval row pointing at the instance's current task, then runs consume, reject,
 * ignore or sendBack with that row's id. It then checks the active task, the process variables and
 * whether the row was removed. The stored helper builds every row for branch B1 and auditor U1,
 * approved, with one task reference.
 */
package com.garneno.wotu.camunda.bpm.service.impl;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.camunda.bpm.CamundaFixtures;
import com.garneno.wotu.camunda.bpm.entity.AsyncApproveEntity;
import com.garneno.wotu.camunda.bpm.entity.AsyncTaskEntity;
import com.garneno.wotu.camunda.bpm.entity.PendingEntity;
import com.garneno.wotu.camunda.bpm.repository.AsyncApproveEntityRepository;
import com.garneno.wotu.camunda.bpm.repository.PendingEntityRepository;
import com.garneno.wotu.camunda.bpm.service.ApproveService;

import java.util.Map;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.camunda.bpm.engine.RepositoryService;
import org.camunda.bpm.engine.RuntimeService;
import org.camunda.bpm.engine.TaskService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ApproveServiceImplTest extends ApplicationTest {
    @Autowired
    ApproveService approveService;
    @Autowired
    AsyncApproveEntityRepository repository;
    @Autowired
    PendingEntityRepository pendingRepository;
    @Autowired
    RepositoryService repositoryService;
    @Autowired
    RuntimeService runtimeService;
    @Autowired
    TaskService taskService;

    @Test
    void consumingAStoredApprovalCompletesItsTaskAndAVanishedTaskDropsIt() {
        // Each test deploys the model itself, so neither depends on the other having run first.
        repositoryService.createDeployment().addString("approve.bpmn", CamundaFixtures.bpmn("asyncApprove")).deploy();
        String instId = runtimeService.startProcessInstanceByKey("asyncApprove").getId();
        String auditId = taskService.createTaskQuery().processInstanceId(instId).singleResult().getId();

        AsyncApproveEntity approval = stored(instId, auditId);
        // The consumer record's value is the stored approval's id; the service loads the row by
        // that id.
        approveService.consume(approveService.buildKafkaConsumerReport("kafkaListenerContainerFactory",
                new ConsumerRecord<>("TaskAsyncApprove", 0, 0L, "k", approval.getId())));
        // The approval completed the audit task, so review is now the single active task,
        // IsApproved is set, and the row is deleted.
        assertThat(taskService.createTaskQuery().processInstanceId(instId).singleResult().getTaskDefinitionKey()).isEqualTo("review");
        assertThat(runtimeService.getVariable(instId, "IsApproved")).isEqualTo(true);
        assertThat(repository.findById(approval.getId())).isEmpty();

        // the audit task is gone: a concurrent approval, so the stored one is dropped without error
        AsyncApproveEntity late = stored(instId, auditId);
        // The task id still points at the completed audit task; reject must still remove the row
        // without throwing.
        approveService.reject(late.getId());
        assertThat(repository.findById(late.getId())).isEmpty();
        AsyncApproveEntity ignored = stored(instId, auditId);
        // ignore, on the same vanished task, removes its row the same way.
        approveService.ignore(ignored.getId());
        assertThat(repository.findById(ignored.getId())).isEmpty();
    }

    @Test
    void sendingBackRestartsTheTaskWithTheReloadedBill() {
        repositoryService.createDeployment().addString("approve.bpmn", CamundaFixtures.bpmn("asyncApprove")).deploy();
        PendingEntity bill = new PendingEntity();
        bill.setBusinessKey("bill-1");
        bill = pendingRepository.saveAndFlush(bill);
        // BillPk and BillEntityType name the bill row and its class, which sendBack uses to reload
        // the bill into the domain variable.
        String instId = runtimeService.startProcessInstanceByKey("asyncApprove",
                Map.of("BillPk", bill.getId(), "BillEntityType", PendingEntity.class.getName())).getId();
        String auditId = taskService.createTaskQuery().processInstanceId(instId).singleResult().getId();

        approveService.sendBack(stored(instId, auditId).getId());
        // Sending back restarts the task, so the active task has a new id.
        assertThat(taskService.createTaskQuery().processInstanceId(instId).singleResult().getId()).isNotEqualTo(auditId);
        assertThat(((PendingEntity) runtimeService.getVariable(instId, "domain")).getBusinessKey()).isEqualTo("bill-1");
    }

    private AsyncApproveEntity stored(String instId, String taskId) {
        AsyncApproveEntity e = new AsyncApproveEntity();
        e.setBranchId("B1");
        e.setProcessInstanceId(instId);
        e.setAuditorId("U1");
        e.setIsApproved(true);
        AsyncTaskEntity task = new AsyncTaskEntity();
        task.setTaskId(taskId);
        e.getTasks().add(task);
        // saveAndFlush writes the row and assigns its id before the service looks it up by that
        // id.
        return repository.saveAndFlush(e);
    }
}
