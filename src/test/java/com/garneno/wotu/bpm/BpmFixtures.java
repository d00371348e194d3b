package com.garneno.wotu.bpm;

import com.garneno.wotu.bpm.entity.BpmDefinition;
import com.garneno.wotu.bpm.repository.BpmDefinitionRepository;
import com.garneno.wotu.bpm.service.WtBpmService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.springframework.http.ResponseEntity;

/**
 * The process model the BPM tests run: ./bpm/wotuLeave.bpmn, published under its own key or a
 * renamed copy.
 */
public class BpmFixtures {

    public static final String STAND_IN = "http://127.0.0.1:16102/zeus/";

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * The data of a program answer (every JSON answer comes wrapped in a RestResponse).
     */
    public static <T> T data(Map<String, Object> response, Class<T> type) {
        return JSON.convertValue(response.get("data"), type);
    }

    public static boolean failed(ResponseEntity<Map> response) {
        return response.getStatusCode().isError() || !Boolean.TRUE.equals(response.getBody().get("success"));
    }

    public static String model(String suffix) throws Exception {
        return Files.readString(Paths.get("bpm/wotuLeave.bpmn"))
                .replace("wotuLeave", "wotuLeave" + suffix).replace("WotuLeaveDone", "WotuLeaveDone" + suffix);
    }

    public static BpmDefinition definition(String suffix) throws Exception {
        BpmDefinition bpm = new BpmDefinition();
        bpm.setContent(model(suffix));
        bpm.setName("Leave request");
        bpm.setCategory("hr");
        bpm.setBpmType("wotu");
        bpm.setProjectId("wotu-bpm-test");
        bpm.setIsDraft(0);
        bpm.setUserApi(STAND_IN + "GetUserListByBranchId");
        bpm.setRoleApi(STAND_IN + "role");
        bpm.setOrgApi(STAND_IN + "org");
        return bpm;
    }

    /**
     * wotuLeaveT (a copy apart from the wotuLeave that /bpm_reload deploys), published once per
     * database.
     */
    public static synchronized BpmDefinition published(WtBpmService service, BpmDefinitionRepository repository) throws Exception {
        List<BpmDefinition> defs = repository.findAllByProcessDefinitionKey("wotuLeaveT");
        return defs.isEmpty() ? service.publish(definition("T")) : defs.get(0);
    }
}
