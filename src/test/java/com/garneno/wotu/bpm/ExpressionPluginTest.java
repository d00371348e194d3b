/*
 * Runs the renamed leave model (key wotuLeaveT) through its gateway and checks where it routes.
 * One request goes on to the HR audit; another ends and, through a message sent over Kafka, starts
 * an archive process. completeAudit drives a fresh instance past its first user task. archives
 * counts the archive instances that carry a given bill id, and the test polls it because the
 * hand-off is asynchronous.
 */
package com.garneno.wotu.bpm;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.bpm.repository.BpmDefinitionRepository;
import com.garneno.wotu.bpm.service.WtBpmService;

import java.util.HashMap;
import java.util.Map;

import org.camunda.bpm.engine.RuntimeService;
import org.camunda.bpm.engine.TaskService;
import org.camunda.bpm.engine.task.Task;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ExpressionPluginTest extends ApplicationTest {
    @Autowired
    WtBpmService service;
    @Autowired
    BpmDefinitionRepository repository;
    @Autowired
    TaskService taskService;
    @Autowired
    RuntimeService runtimeService;

    @Test
    void modelFunctionsRouteAndAThrownMessageStartsTheWaitingProcessOverKafka() throws Exception {
        // Publishes wotuLeaveT only if the database lacks it, so repeated or parallel tests share
        // one definition.
        BpmFixtures.published(service, repository);
        // MathAbsInt32(ObjectToInt32(days)) > 3 && !IsNullOrEmpty(reason) leads to the HR audit
        Task hr = completeAudit(Map.of("days", "5", "reason", "trip"));
        assertThat(hr.getTaskDefinitionKey()).isEqualTo("hrAudit");

        // a blank reason ends the request: the thrown message goes to Kafka and starts the archive
        String billId = "M" + System.nanoTime();
        // completeAudit returns null when no task is open after the audit, which means the request
        // ended instead of reaching hrAudit.
        assertThat(completeAudit(Map.of("days", -5, "reason", " ", "billId", billId))).isNull();
        // The archive starts only after the message has passed through Kafka, so the test polls
        // every 200 ms for up to 30 s; a single check would race the consumer.
        long deadline = System.currentTimeMillis() + 30000;
        while (archives(billId) == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
        // Exactly one match: a second delivery of the message would start a second archive and
        // give 2.
        assertThat(archives(billId)).isEqualTo(1);
    }

    /**
     * Expects exactly one open task after start, since singleResult fails on more than one. It
     * completes that task with no variables and returns the next open task, or null once none is
     * left.
     */
    private Task completeAudit(Map<String, Object> vals) {
        String instId = service.start("wotuLeaveT", new HashMap<>(vals));
        Task audit = taskService.createTaskQuery().processInstanceId(instId).singleResult();
        // the candidate users come from ${IdentityProvider.FindAuditUser(..)}
        assertThat(taskService.getIdentityLinksForTask(audit.getId())).anyMatch(l -> "ZIY00000002".equals(l.getUserId()));
        service.complete(audit.getId(), new HashMap<>());
        return taskService.createTaskQuery().processInstanceId(instId).singleResult();
    }

    /**
     * The T in the key comes from BpmFixtures.model, which appends the suffix to each occurrence
     * of wotuLeave; the runtime query counts only instances that have not ended.
     */
    private long archives(String billId) {
        return runtimeService.createProcessInstanceQuery().processDefinitionKey("wotuLeaveTArchive")
                .variableValueEquals("billId", billId).count();
    }
}
