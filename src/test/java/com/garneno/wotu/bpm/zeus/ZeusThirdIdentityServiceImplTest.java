/*
 * Checks the identity service lookups the BPM layer relies on: a user's role list, the starter and
 * candidate users of a definition, and the users and roles behind a live task's identity links. It
 * also checks the audit-group parser on IdentityProvider. It publishes wotuLeaveT and starts one
 * instance so real identity links exist.
 */
package com.garneno.wotu.bpm.zeus;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.bpm.BpmFixtures;
import com.garneno.wotu.bpm.entity.BpmDefinition;
import com.garneno.wotu.bpm.provider.IdentityProvider;
import com.garneno.wotu.bpm.repository.BpmDefinitionRepository;
import com.garneno.wotu.bpm.service.ThirdIdentityService;
import com.garneno.wotu.bpm.service.WtBpmService;
import com.garneno.wotu.bpm.vo.CandidateVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.camunda.bpm.engine.TaskService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ZeusThirdIdentityServiceImplTest extends ApplicationTest {
    @Autowired
    ThirdIdentityService identity;
    @Autowired
    IdentityProvider identityProvider;
    @Autowired
    WtBpmService service;
    @Autowired
    BpmDefinitionRepository repository;
    @Autowired
    TaskService taskService;

    @Test
    void rolesCandidatesAndTodoCountsComeFromTheIdentityService() throws Exception {
        BpmDefinition def = BpmFixtures.published(service, repository);
        // Roles are joined with commas, and a user with none gets an empty string, not null.
        assertThat(identity.getUserBpmRoleListStr("ZIY00000003")).isEqualTo("R1,R2");
        assertThat(identity.getUserBpmRoleListStr("nobody")).isEmpty();
        // The starter comes back as a CandidateVO compared by equality, holding the id and its
        // display name.
        assertThat(identity.getStartor(def, "ZIY00000002")).isEqualTo(new CandidateVO("ZIY00000002", "Alice"));
        // Candidates merge the listed user with the members of role R1; containsExactly fixes
        // their order and count.
        assertThat(identity.getTaskCandidateZiy(def, List.of("ZIY00000004"), List.of("R1")))
                .extracting(CandidateVO::getName).containsExactly("Alice", "Bob", "Carol");

        String instId = service.start("wotuLeaveT", new HashMap<>(Map.of("days", 1)));
        String taskId = taskService.createTaskQuery().processInstanceId(instId).singleResult().getId();
        // v1 holds the candidate users and v2 the candidate roles found in the task's identity
        // links; null is passed as the third argument.
        var todo = identity.getTodoCandidate(def, taskService.getIdentityLinksForTask(taskId), null);
        assertThat(todo.v1).extracting(CandidateVO::getName).containsExactly("Alice");
        assertThat(todo.v2).extracting(CandidateVO::getName).containsExactly("Manager");

        // The JSON's roles come first, then its orgs, in one list; the execution argument is null
        // here.
        assertThat(identityProvider.FindAuditGroup(null, "{\"roles\":[\"R1\"],\"orgs\":[\"O1\"]}")).containsExactly("R1", "O1");
    }
}
