/*
 * Builds the test BPMN for a given process key and the JSON body that deploys it through the
 * extended deployment REST call. bpmn returns a start event, an Audit user task, a Review user
 * task and an end event joined in sequence, with the process id set to the key. deployment names
 * the process startId-branchId, embeds that model URL-encoded and attaches an extension record and
 * the caller's source and authorisations.
 */
package com.garneno.wotu.camunda.bpm;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * A two-task process (audit, then review) and the deployment payload that publishes it.
 */
public class CamundaFixtures {

    /**
     * The flow from audit to review carries the condition ${true}, so completing Audit always
     * moves on to Review.
     */
    public static String bpmn(String key) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<bpmn:definitions xmlns:bpmn=\"http://www.omg.org/spec/BPMN/20100524/MODEL\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" id=\"d\" targetNamespace=\"http://bpmn.io/schema/bpmn\">"
                + "<bpmn:process id=\"" + key + "\" isExecutable=\"true\"><bpmn:startEvent id=\"start\"/>"
                + "<bpmn:sequenceFlow id=\"f1\" sourceRef=\"start\" targetRef=\"audit\"/><bpmn:userTask id=\"audit\" name=\"Audit\"/>"
                + "<bpmn:sequenceFlow id=\"f2\" sourceRef=\"audit\" targetRef=\"review\">"
                + "<bpmn:conditionExpression xsi:type=\"bpmn:tFormalExpression\">${true}</bpmn:conditionExpression></bpmn:sequenceFlow><bpmn:userTask id=\"review\" name=\"Review\"/>"
                + "<bpmn:sequenceFlow id=\"f3\" sourceRef=\"review\" targetRef=\"end\"/><bpmn:endEvent id=\"end\"/></bpmn:process></bpmn:definitions>";
    }

    /** The payload of POST /engine-rest/deployment/deploy for process startId-branchId. */
    public static Map<String, Object> deployment(String startId, String branchId, String from, List<?> auths) {
        // For startId s1 and branchId b1 the key is s1-b1, used as resource name, process id and
        // workFlowId alike.
        String key = startId + "-" + branchId;
        // The model travels URL-encoded in byteString. Map.of rejects null values, so from and
        // auths must not be null.
        return Map.of("resource", Map.of("name", key, "byteString", URLEncoder.encode(bpmn(key), StandardCharsets.UTF_8)),
                "processDefinitionExtend", Map.of("startId", startId, "branchId", branchId, "workFlowId", key,
                        "values", List.of(Map.of("name", "Color", "value", "red"))),
                "definitionFrom", from, "processDefinitionAuths", auths);
    }
}
