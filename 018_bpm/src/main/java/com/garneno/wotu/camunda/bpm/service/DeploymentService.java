/*
 * Contract for process deployment: deploy given data, read back a definition's deployment data,
 * copy a definition under a new deployment name, list the expressions in a deployment resource,
 * and redeploy a definition with edited expressions.
 */
package com.garneno.wotu.camunda.bpm.service;

import com.garneno.wotu.camunda.bpm.vo.DeploymentData;
import com.garneno.wotu.camunda.bpm.vo.OperationResult;
import com.garneno.wotu.camunda.bpm.vo.ProcessDefinitionExpressionInfo;

import java.util.List;

public interface DeploymentService {






    OperationResult deploy(DeploymentData deploymentData);


    DeploymentData getProcessDefinitionDeploymentData(String processDefinitionId);

    OperationResult copy(String processDefinitionId, String deploymentName);

    List<ProcessDefinitionExpressionInfo> getProcessDefinitionExpressions(String deploymentId, String resourceName);

    OperationResult deployWithExpressions(String processDefinitionId, List<ProcessDefinitionExpressionInfo> processDefinitionExpressionInfos);

}
