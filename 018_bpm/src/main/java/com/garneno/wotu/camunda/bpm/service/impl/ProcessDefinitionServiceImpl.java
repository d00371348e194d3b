/*
 * Lists the user tasks of one deployed process definition as ID/name pairs, read from the engine's
 * parsed definition rather than from the BPMN XML. Each task definition is resolved to its
 * activity to get a display name, and unnamed tasks or tasks named "发回修改" are left out. A null
 * definition yields an empty list.
 */
package com.garneno.wotu.camunda.bpm.service.impl;

import com.garneno.wotu.camunda.bpm.service.ProcessDefinitionService;
import com.garneno.wotu.camunda.bpm.vo.UserTaskInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.camunda.bpm.engine.ProcessEngine;
import org.camunda.bpm.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.camunda.bpm.engine.impl.pvm.process.ActivityImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * 流程定义资源管理
 */
@Service
@Primary
public class ProcessDefinitionServiceImpl implements ProcessDefinitionService {
    @Autowired
    private ProcessEngine processEngine;

    /**
     * 获取指定流程定义下用户任务的ID及名称,过滤掉名称为空或名称为"发回修改"的节点
     */
    @Override
    public List<UserTaskInfo> getUserTaskIdsOfProcDef(String processDefinitionId) {
        List<UserTaskInfo> result=new ArrayList<>();

        ProcessDefinitionEntity procDef =
                (ProcessDefinitionEntity) this.processEngine.getRepositoryService().getProcessDefinition(processDefinitionId);
        if(procDef!=null) {
            // Task definitions are keyed by activity ID, so findActivity with the same key returns
            // the activity whose name is shown.
            procDef.getTaskDefinitions().forEach((key,task)->{
                ActivityImpl act= procDef.findActivity(key);
                    if(act!=null && !StringUtils.isBlank(act.getName()) && !act.getName().equals("发回修改")){
                        // Blank names are excluded by the condition above, so each added entry
                        // carries the activity's own name.
                        result.add(new UserTaskInfo(act.getId(),StringUtils.isBlank(act.getName())?act.getId():act.getName()));
                    }
            });
        }

        return result;
    }
}
