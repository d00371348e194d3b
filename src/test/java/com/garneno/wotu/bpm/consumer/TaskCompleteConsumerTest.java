/*
 * Checks that a batch completion posted over REST runs later through Kafka. While it is pending,
 * the same task ids are refused, and once it runs the variables it carried appear in task history.
 * The test starts an instance, takes its one task, posts the batch twice, then polls history for
 * up to 30 s until the task shows as finished.
 */
package com.garneno.wotu.bpm.consumer;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.bpm.BpmFixtures;
import com.garneno.wotu.bpm.repository.BpmDefinitionRepository;
import com.garneno.wotu.bpm.service.WtBpmService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.camunda.bpm.engine.HistoryService;
import org.camunda.bpm.engine.TaskService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

class TaskCompleteConsumerTest extends ApplicationTest {
    @Autowired
    TestRestTemplate rest;
    @Autowired
    WtBpmService service;
    @Autowired
    BpmDefinitionRepository repository;
    @Autowired
    TaskService taskService;
    @Autowired
    HistoryService historyService;

    @Test
    void aBatchIsSuspendedThenCompletedFromKafka() throws Exception {
        BpmFixtures.published(service, repository);
        String instId = service.start("wotuLeaveT", new HashMap<>(Map.of("days", 1)));
        String taskId = taskService.createTaskQuery().processInstanceId(instId).singleResult().getId();
        // The body lists the task ids and the variables they are completed with. The same map is
        // posted twice, so the second call names exactly the pending task.
        Map<String, Object> op = Map.of("taskIds", List.of(taskId), "vals", Map.of("AuditorId", "ZIY00000002", "IsApproved", 1));

        // The first post is not checked. The task stays open until the Kafka consumer handles the
        // message, which is why history is polled below.
        rest.postForObject("/api/bpm/completeBatch", op, Void.class);
        // while the completion is pending the same tasks are refused
        assertThat(BpmFixtures.failed(rest.postForEntity("/api/bpm/completeBatch", op, Map.class))).isTrue();

        long deadline = System.currentTimeMillis() + 30000;
        while (historyService.createHistoricTaskInstanceQuery().taskId(taskId).finished().count() == 0
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
        // One finished row confirms the task was completed once, not skipped and not repeated.
        assertThat(historyService.createHistoricTaskInstanceQuery().taskId(taskId).finished().count()).isEqualTo(1);
        // taskIdIn keeps only variables stored against that task, so this shows AuditorId was
        // written as a task-local variable by the deferred completion.
        assertThat(historyService.createHistoricVariableInstanceQuery().taskIdIn(taskId).variableName("AuditorId")
                .singleResult().getValue()).isEqualTo("ZIY00000002");
    }
}
