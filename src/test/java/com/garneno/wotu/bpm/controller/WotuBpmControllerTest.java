/*
 * Exercises the BPM REST controller end to end against the running application. Definitions are
 * published, searched, downloaded, reloaded and deleted. An instance is started and its to-do
 * list, task details and own-request list are queried before it is completed and its history
 * removed. An overdue task then drives the reminder job. Each test makes its own key or business
 * key from nanoTime, so runs do not collide, and reads answers through BpmFixtures.data and
 * failed.
 */
package com.garneno.wotu.bpm.controller;

import static com.garneno.wotu.bpm.BpmFixtures.data;
import static com.garneno.wotu.bpm.BpmFixtures.failed;
import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.bpm.BpmFixtures;
import com.garneno.wotu.bpm.entity.BpmDefinition;
import com.garneno.wotu.bpm.op.BpmDefOP;
import com.garneno.wotu.bpm.op.GetFlowTaskOP;
import com.garneno.wotu.bpm.repository.BpmDefinitionRepository;
import com.garneno.wotu.bpm.service.WtBpmService;

import java.util.List;
import java.util.Map;

import org.camunda.bpm.engine.HistoryService;
import org.camunda.bpm.engine.RepositoryService;
import org.camunda.bpm.engine.TaskService;
import org.camunda.bpm.engine.task.Task;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

class WotuBpmControllerTest extends ApplicationTest {
    @Autowired
    TestRestTemplate rest;
    @Autowired
    WtBpmService service;
    @Autowired
    BpmDefinitionRepository repository;
    @Autowired
    RepositoryService repositoryService;
    @Autowired
    TaskService taskService;
    @Autowired
    HistoryService historyService;
    @Autowired
    org.springframework.jdbc.core.JdbcTemplate jdbc;

    @Test
    void publishesSearchesDownloadsReloadsAndDeletesDefinitions() throws Exception {
        // wotuLeave has nine letters, so substring(9) is the suffix. For key wotuLeaveD123 the
        // suffix is D123, and BpmFixtures.model turns wotuLeave into wotuLeaveD123, so the
        // deployed key equals key.
        String key = "wotuLeaveD" + System.nanoTime();
        BpmDefinition bpm = data(rest.postForObject("/api/bpm/publish", BpmFixtures.definition(key.substring(9)), Map.class), BpmDefinition.class);
        // Camunda ids read key:version:uuid, and a fresh key gets version 1.
        assertThat(bpm.getId()).startsWith(key + ":1:");
        assertThat(repository.findFirstById(bpm.getId()).getCategory()).isEqualTo("hr");
        // a new definition under a key that exists is refused
        assertThat(failed(rest.postForEntity("/api/bpm/publish", BpmFixtures.definition(key.substring(9)), Map.class))).isTrue();

        BpmDefOP op = new BpmDefOP();
        op.setDefKey(key);
        // Search by this key must return the one definition just published, and nothing else.
        assertThat(data(rest.postForObject("/api/bpm/definition/search", op, Map.class), BpmDefinition[].class))
                .extracting(BpmDefinition::getId).containsExactly(bpm.getId());
        assertThat(data(rest.getForObject("/api/bpm/def/countAll", Map.class), Integer.class)).isPositive();
        // bpmType wotu matches the value BpmFixtures.definition sets, so at least this definition
        // falls into a category group.
        assertThat(data(rest.getForObject("/api/bpm/bpmCategoryGroupBy?bpmType=wotu", Map.class), List.class)).isNotEmpty();
        // The download is the stored BPMN XML, which holds the renamed key and the Audit task
        // name.
        assertThat(rest.getForObject("/api/bpm/download?key=" + key, String.class)).contains(key).contains("Audit");

        assertThat(data(rest.getForObject("/api/bpm_reload?name=wotuLeave", Map.class), Boolean.class)).isTrue();
        // A name that climbs out of the model directory with .. is refused, reported by failed as
        // an error status or success not true.
        assertThat(failed(rest.getForEntity("/api/bpm_reload?name=../pom", Map.class))).isTrue();

        // cascade=true lets the delete go ahead even with instances present, and both the
        // definition table and the engine are checked afterwards.
        rest.delete("/api/bpm/deleteDefinitionsByKey?processDefinitionKey=" + key + "&cascade=true");
        assertThat(repository.findAllByProcessDefinitionKey(key)).isEmpty();
        assertThat(repositoryService.createProcessDefinitionQuery().processDefinitionKey(key).count()).isZero();
    }

    @Test
    void startsListsQueriesAndCompletesTasks() throws Exception {
        BpmFixtures.published(service, repository);
        String businessKey = "B" + System.nanoTime();
        Map<String, Object> started = rest.postForObject("/api/bpm/startWithKeyAndStartor?flowId=wotuLeaveT&businessKey=" + businessKey
                + "&startor=ZIY00000003", Map.of("days", 1, "billId", businessKey), Map.class);
        // The start answer is wrapped twice: the envelope's data is itself a map whose data field
        // is the instance id.
        String instId = (String) data(started, Map.class).get("data");
        Task audit = taskService.createTaskQuery().processInstanceId(instId).singleResult();

        GetFlowTaskOP op = new GetFlowTaskOP();
        op.setProcessDefinitionKey("wotuLeaveT");
        op.setAuditorId("ZIY00000002");
        List<Map<String, Object>> todo = data(rest.postForObject("/api/bpm/getAllTodoTask", op, Map.class), List.class);
        assertThat(todo).filteredOn(t -> audit.getId().equals(t.get("taskId")))
                .singleElement().satisfies(t -> assertThat(t.get("businessKey")).isEqualTo(businessKey));
        assertThat(data(rest.postForObject("/api/bpm/getAllTodoTaskCount", op, Map.class), Integer.class)).isPositive();
        op.setAuditorId("ZIY00000004");
        // A different auditor must not see the task, so the list is filtered by candidate and not
        // just by definition.
        assertThat(data(rest.postForObject("/api/bpm/getAllTodoTask", op, Map.class), List.class)).noneMatch(t -> audit.getId().equals(((Map) t).get("taskId")));

        // a definition without a branch counts its tasks, and the task lists its candidate user
        // (Alice) beside the members of its candidate role R2 (Bob, Carol)
        BpmDefOP defOp = new BpmDefOP();
        defOp.setDefKey("wotuLeaveT");
        defOp.setFlowTaskOP(op);
        // defOp holds the same op object, so moving the auditor back to ZIY00000002 after
        // setFlowTaskOP still reaches the search.
        op.setAuditorId("ZIY00000002");
        // The exact key is picked out before singleElement, and its to-do count for that auditor
        // must be above zero.
        assertThat(data(rest.postForObject("/api/bpm/definition/search", defOp, Map.class), BpmDefinition[].class))
                .filteredOn(d -> "wotuLeaveT".equals(d.getProcessDefinitionKey())).singleElement().satisfies(d -> assertThat(d.getTodoTaskCount()).isPositive());
        assertThat(data(rest.getForObject("/api/bpm/getAct?instId=" + instId, Map.class), List.class)).first()
                .satisfies(a -> assertThat((String) ((Map) a).get("todoAllAuditUserNames")).contains("Alice", "Bob", "Carol"));

        Map<String, Object> task = data(rest.getForObject("/api/bpm/getTask?taskId=" + audit.getId(), Map.class), Map.class);
        assertThat(task.get("candidateUser")).asString().contains("ZIY00000002");
        // The form key comes back as a raw string, not in the envelope, so it is read as String.
        assertThat(rest.getForObject("/api/bpm/getFormKey?taskId=" + audit.getId(), String.class)).contains("leave/audit");
        Map<String, Object> mine = data(rest.postForObject("/api/bpm/getMyRequest",
                Map.of("startUserId", "ZIY00000003", "pageNo", 1, "pageSize", 50), Map.class), Map.class);
        assertThat((List<Map<String, Object>>) mine.get("data")).filteredOn(r -> instId.equals(r.get("instId")))
                .singleElement().satisfies(r -> assertThat(r.get("state")).isEqualTo("审核中"));

        // With days 1 and an approval, completing the audit ends the whole instance, reported
        // under data.data.isProcessInstanceFinished.
        Map<String, Object> done = data(rest.postForObject("/api/bpm/completeTask?taskId=" + audit.getId(),
                Map.of("AuditorId", "ZIY00000002", "IsApproved", 1), Map.class), Map.class);
        assertThat(((Map) done.get("data")).get("isProcessInstanceFinished")).isEqualTo(true);
        op.setAuditorId("ZIY00000002");
        assertThat(data(rest.postForObject("/api/bpm/getAllFinishedTask", op, Map.class), List.class))
                .anyMatch(t -> audit.getId().equals(((Map) t).get("taskId")));
        // The state "2" query must list this instance once it has finished.
        Map<String, Object> inst = data(rest.postForObject("/api/bpm/getProcInst",
                Map.of("startUserId", "ZIY00000003", "state", "2", "pageNo", 1, "pageSize", 50), Map.class), Map.class);
        assertThat((List<Map<String, Object>>) inst.get("data")).anyMatch(r -> instId.equals(r.get("instId")));

        rest.postForObject("/api/bpm/inst/deleteHis?id=" + instId, null, Void.class);
        // deleteHis removes the historic instance, so a history query for the id finds nothing.
        assertThat(historyService.createHistoricProcessInstanceQuery().processInstanceId(instId).count()).isZero();
        // an unknown flow does not start
        assertThat(failed(rest.postForEntity("/api/bpm/start?flowId=noSuchFlow", Map.of(), Map.class))).isTrue();
    }

    @Test
    void remindsTheCandidatesOfTasksOpenForADayOnWorkingDays() throws Exception {
        BpmFixtures.published(service, repository);
        String instId = service.start("wotuLeaveT", "R" + System.nanoTime(), new java.util.HashMap<>(Map.of("days", 1)));
        Task audit = taskService.createTaskQuery().processInstanceId(instId).singleResult();
        // Moves the task's creation time 25 hours back in the engine table, so it counts as open
        // for more than a day without waiting.
        jdbc.update("update ACT_RU_TASK set CREATE_TIME_ = ? where ID_ = ?",
                java.sql.Timestamp.valueOf(java.time.LocalDateTime.now().minusHours(25)), audit.getId());
        // Messages sent by the application are read back from this address; the count before the
        // call is a baseline, since earlier tests may have sent some.
        String i9 = "http://127.0.0.1:16103/api/i9/messages";
        int before = rest.getForObject(i9, List.class).size();

        GetFlowTaskOP op = new GetFlowTaskOP();
        op.setTaskId(audit.getId());
        // Setting only the task id narrows the reminder run to this one task.
        rest.postForObject("/api/bpm/testTodoTaskNotify", op, Void.class);

        List<Map<String, Object>> sent = rest.getForObject(i9, List.class);
        java.time.DayOfWeek day = java.time.LocalDate.now().getDayOfWeek();
        if (day == java.time.DayOfWeek.SATURDAY || day == java.time.DayOfWeek.SUNDAY) {
            // On Saturday or Sunday no reminder goes out, so the list keeps its earlier size.
            assertThat(sent).hasSize(before);
        } else {
            // the candidate user, the members of the candidate role R2, and the fixed recipient
            assertThat(sent).hasSize(before + 1);
            assertThat((List<String>) sent.get(before).get("staffIds"))
                    .containsExactlyInAnyOrder("ZIY00000001", "ZIY00000002", "ZIY00000003", "ZIY00000004");
        }
    }
}
