package com.garneno.wotu.sys.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.sys.entity.Project;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestTemplate;

class SysFeignClientsTest extends ApplicationTest {
    static final String SYS = "http://127.0.0.1:12010";
    @Autowired
    HrPersonService hrPersonService;
    @Autowired
    ProjectService projectService;

    @Test
    void clientsReadPeopleAndProjectsFromWotuSys() {
        RestTemplate stub = new RestTemplate();
        stub.postForObject(SYS + "/api/hrperson/save", Map.of("emplid", "Z24", "name", "Li Lei"), Map.class);
        stub.postForObject(SYS + "/api/project/save", Map.of("id", 2401, "code", "P24", "orgId", "org-24", "owner", "Z24"), Map.class);

        assertThat(hrPersonService.getPerson("Z24").getName()).isEqualTo("Li Lei");
        // getPersonName gives only the name of the same record that getPerson returns.
        assertThat(hrPersonService.getPersonName("Z24")).isEqualTo("Li Lei");
        Project project = projectService.getById(2401L);
        assertThat(project.getCode()).isEqualTo("P24");
        assertThat(project.getOwner()).isEqualTo("Z24");
        // Only project 2401 has org-24, so exactly that id comes back; an unknown organisation
        // gives an empty list, not null.
        assertThat(projectService.findAllByOrgId("org-24")).extracting(Project::getId).containsExactly(2401L);
        assertThat(projectService.findAllByOrgId("org-none")).isEmpty();
    }
}
