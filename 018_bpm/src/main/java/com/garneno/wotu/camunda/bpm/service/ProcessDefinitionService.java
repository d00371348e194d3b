/*
 * Contract returning user task info for the process with the given id.
 */
package com.garneno.wotu.camunda.bpm.service;

import com.garneno.wotu.camunda.bpm.vo.UserTaskInfo;

import java.util.List;

public interface ProcessDefinitionService {

    List<UserTaskInfo> getUserTaskIdsOfProcDef(String procInstId);


}
