package com.garneno.wotu.bpm.service;

import com.garneno.wotu.Tuple3;
import com.garneno.wotu.bpm.entity.BpmDefinition;
import com.garneno.wotu.bpm.vo.CandidateVO;

import java.util.List;

import org.camunda.bpm.engine.task.IdentityLink;

/**
 * Users, roles and orgs of the outside identity system, looked up through the APIs a definition
 * names (userApi, roleApi, orgApi).
 */
public interface ThirdIdentityService {

    /**
     * The workflow role ids of an employee, comma separated.
     */
    String getUserBpmRoleListStr(String empId);

    CandidateVO getStartor(BpmDefinition bpmDefinition, String startorId);

    /**
     * Candidate users, roles and orgs of a task from its identity links and assignee.
     */
    Tuple3<List<CandidateVO>, List<CandidateVO>, List<CandidateVO>> getTodoCandidate(BpmDefinition bpmDefinition, List<IdentityLink> identityLinkList, String assignee);

    /**
     * The users behind the given user ids and role or org ids.
     */
    List<CandidateVO> getTaskCandidate(BpmDefinition bpmDefinition, List<String> userids, List<String> roleOrDepts, String instId);

    List<CandidateVO> getTaskCandidateZiy(BpmDefinition bpmDefinition, List<String> userids, List<String> roleOrDepts);
}
