/*
 * Reads the component catalogue served by the environment endpoint and checks the entry for
 * ICommonSaveSate. It checks the bean name, the qualified class name and the global start id, then
 * the first method with its parameters in declared order.
 */
package com.garneno.wotu.bpm.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.bpm.BpmFixtures;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

class EnvironmentVariableControllerTest extends ApplicationTest {
    @Autowired
    TestRestTemplate rest;

    @Test
    void listsTheDescribedComponentsUnderTheirBeanNames() {
        // BpmFixtures.data unwraps the data field of the response envelope into a list of
        // component maps.
        List<Map<String, Object>> all = BpmFixtures.data(rest.getForObject("/api/bpm/em/getAllBpmnInterfaceComponents", Map.class), List.class);
        // If no component has this NAME, orElseThrow fails the test instead of letting later lines
        // meet a null.
        Map<String, Object> saveState = all.stream().filter(c -> "ICommonSaveSate".equals(c.get("NAME"))).findFirst().orElseThrow();
        assertThat(saveState.get("ASSEMBLYQUALIFIEDNAME")).isEqualTo("com.garneno.wotu.bpm.activity.ICommonSaveSate");
        assertThat(saveState.get("STARTID")).isEqualTo("&GLOBAL&");
        Map<String, Object> method = ((List<Map<String, Object>>) saveState.get("MEMBERS")).get(0);
        assertThat(method.get("METHODNAME")).isEqualTo("setWorkflowState");
        // containsExactly fixes both the order and the count of the NAME:DESCRIPTION pairs, so a
        // new, missing or reordered parameter fails.
        assertThat((List<Map<String, Object>>) method.get("PARAMETERS")).extracting(p -> p.get("NAME") + ":" + p.get("DESCRIPTION"))
                .containsExactly("execution:BPM执行委托对象", "tableName:表名", "workflowState:需要设置的WorkflowState值");
    }
}
