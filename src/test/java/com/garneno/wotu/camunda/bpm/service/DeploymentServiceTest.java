/*
 * Runs one process model end to end through the engine's REST endpoints and the deployment
 * service. It deploys a model with authorisations, has a conflicting new model refused, and
 * redeploys an edit as version 2. It then checks the copied extend values and authorisations,
 * starts an instance, and recalculates, completes and resets its task. Finally it copies the model
 * to another branch, rewrites a condition and deletes the instance. The steps share the start id,
 * the edited definition id and the instance id, so they must run in this order. Every HTTP call
 * goes through the post and get helpers, which add the engine-rest prefix.
 */
package com.garneno.wotu.camunda.bpm.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.camunda.bpm.CamundaFixtures;
import com.garneno.wotu.camunda.bpm.vo.ProcessDefinitionExpressionInfo;

import java.util.List;
import java.util.Map;

import org.camunda.bpm.engine.RepositoryService;
import org.camunda.bpm.engine.TaskService;
import org.camunda.bpm.model.bpmn.instance.SequenceFlow;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

class DeploymentServiceTest extends ApplicationTest {
    @Autowired
    TestRestTemplate rest;
    @Autowired
    TaskService taskService;
    @Autowired
    DeploymentService deploymentService;
    @Autowired
    RepositoryService repositoryService;

    @Test
    void deploysWithExtendValuesAndAuthsThenResetsAndRecalculatesAnInstance() {
        // The nano-time suffix gives each run its own start id, and so its own process key,
        // without rows left by earlier runs under the same id.
        String startId = "S" + System.nanoTime();
        // One authorisation on the audit activity, held by the start id as user, with a single
        // proxy P1; the edited version is later expected to carry this proxy over.
        List<Map<String, Object>> auths = List.of(Map.of("activityId", "audit", "userId", startId, "userName", "u1", "proxies", List.of(Map.of("proxyUserId", "P1"))));
        assertThat(post("/deployment/deploy", CamundaFixtures.deployment(startId, "B1", "init", auths))).containsEntry("success", true);
        // a second new model under a start id and branch in use is refused, with the reason
        assertThat((String) post("/deployment/deploy", CamundaFixtures.deployment(startId, "B1", "new", List.of())).get("message"))
                .contains("StartId:-[" + startId + "];BranchId-[B1]");
        // The edit deployment on the same start id and branch is accepted; its message field
        // carries the new process definition id that every later step uses.
        Map<String, Object> edit = post("/deployment/deploy", CamundaFixtures.deployment(startId, "B1", "edit", List.of()));
        String defId = (String) edit.get("message");

        Map<String, Object> ext = get("/process-definition-extend/getProcessDefinitionMaxVersionExtendInfo?startId=" + startId + "&branchId=B1", Map.class);
        // Version 2 proves that only the init and edit deployments produced definitions; the
        // refused new model added none.
        assertThat(ext).containsEntry("processDefinitionId", defId).containsEntry("processDefinitionVersion", 2);
        // The latest version carries exactly one extend value, shown here as the name=value string
        // Color=red.
        assertThat((List<Map<String, Object>>) ext.get("values")).extracting(v -> v.get("name") + "=" + v.get("value")).containsExactly("Color=red");
        List<Map<String, Object>> copied = get("/process-definition-auth/getAuthsByDefId?processDefinitionId=" + defId, List.class);
        // The colon prefix just turns each authorisation into a comparable string; containsExactly
        // also proves exactly one authorisation, with proxy P1, was copied to the edited
        // definition.
        assertThat(copied).extracting(a -> ":" + ((List<Map<String, Object>>) a.get("proxies")).get(0).get("proxyUserId")).containsExactly(":P1");
        // The parse listener recorded the key as the start id, a dash, then the branch id, which
        // is the key the pending start below also uses.
        assertThat(ProcessParsePlugin.DEPLOYMENTS).containsKey(startId + "-B1");
        assertThat(get("/process-definition/getUserTaskIdsOfProcDef?processDefinitionId=" + defId, List.class)).hasSize(2);

        // Camunda's own process-definition resource starts it
        String instId = (String) post("/process-definition/" + defId + "/start", Map.of()).get("id");
        // singleResult requires exactly one active task; after start that is the audit task, whose
        // id is kept for comparison.
        String audit = taskService.createTaskQuery().processInstanceId(instId).singleResult().getId();
        // Recalculation replaces the active task, so the single task found afterwards must have a
        // new id.
        assertThat(get("/workflow/recalculateByProcInstId?processInstanceId=" + instId, Map.class)).containsEntry("success", true);
        String recalculated = taskService.createTaskQuery().processInstanceId(instId).singleResult().getId();
        assertThat(recalculated).isNotEqualTo(audit);
        // Completing the recalculated task advances the instance to review; reset then moves it
        // back to audit.
        taskService.complete(recalculated);
        assertThat(taskService.createTaskQuery().processInstanceId(instId).singleResult().getTaskDefinitionKey()).isEqualTo("review");
        assertThat(get("/workflow/resetByProcInstId?processInstanceId=" + instId, Map.class)).containsEntry("success", true);
        assertThat(taskService.createTaskQuery().processInstanceId(instId).singleResult().getTaskDefinitionKey()).isEqualTo("audit");

        // Replaces the start id as authorised user with U2; the message must start with the
        // success text reporting two affected rows.
        assertThat((String) post("/workflow/modifyAuthProxy?originalUserId=" + startId + "&newUserId=U2&newUserName=u2", List.of()).get("message")).startsWith("修改授权人成功！影响行数：2");
        // One pending item for the B1 process key; the answer's message is the count started, "1".
        assertThat(post("/pending/start", List.of(Map.of("processDefinitionKey", startId + "-B1", "businessKey", "b1", "startId", startId, "branchId", "B1"))))
                .containsEntry("message", "1");
        assertThat(get("/environment-variable/getTypeInfo?typeName=java.lang.String", Map.class)).containsEntry("NAME", "String");
        assertThat(get("/organization", List.class)).isNotNull();
        // Copying the edited definition to branch B2 deploys key startId-B2 as version 1, so the
        // returned id starts with that key and version.
        assertThat(deploymentService.copy(defId, "B2").getMessage()).startsWith(startId + "-B2:1:");
        ProcessDefinitionExpressionInfo condition = new ProcessDefinitionExpressionInfo();
        condition.setActId("f2");
        condition.setExpression("${days > 3}");
        // Rewrites the condition of sequence flow f2 on the latest B1 definition and returns the
        // id of the new definition, whose model is read back to check the expression.
        String rewritten = deploymentService.deployWithExpressions(startId + "-B1", List.of(condition)).getMessage();
        assertThat(repositoryService.getBpmnModelInstance(rewritten).<SequenceFlow>getModelElementById("f2")
                .getConditionExpression().getTextContent()).isEqualTo("${days > 3}");
        // Deleting the instance comes last because every earlier runtime step needs it.
        assertThat(get("/workflow/deleteByProcInstId?processInstanceId=" + instId, Map.class)).containsEntry("success", true);
    }

    /**
     * Posts the body to the engine-rest path and reads any JSON answer as a map.
     */
    private Map<String, Object> post(String path, Object body) {
        return rest.postForObject("/engine-rest" + path, body, Map.class);
    }

    /**
     * Reads the engine-rest path as the given type, such as Map or List.
     */
    private <T> T get(String path, Class<T> type) {
        return rest.getForObject("/engine-rest" + path, type);
    }
}
