/*
 * Publishes BPMN process definitions to the Camunda engine, and in the same transaction stores an
 * extension record (start ID, branch ID, workflow ID, named values) and, for some sources, task
 * authorizations for the new definition. deploy is the only method that calls the engine's
 * deployment builder. deployWithExpressions and copy each clone an existing BPMN model, change it,
 * URL-encode it into a ResourceData and pass it to deploy with source "edit" or "copy". deploy
 * URL-decodes that string before deploying. Every new extension, value, authorization and proxy
 * row takes its ID from the injected IdGenerator.
 */
package com.garneno.wotu.camunda.bpm.service.impl;

import com.garneno.wotu.camunda.bpm.entity.ProcessDefinitionAuth;
import com.garneno.wotu.camunda.bpm.entity.ProcessDefinitionAuthProxy;
import com.garneno.wotu.camunda.bpm.entity.ProcessDefinitionExtend;
import com.garneno.wotu.camunda.bpm.entity.ProcessDefinitionExtendValue;
import com.garneno.wotu.camunda.bpm.mapper.ProcessDefinitionExpressionMapper;
import com.garneno.wotu.camunda.bpm.repository.ProcessDefinitionExtendRepository;
import com.garneno.wotu.camunda.bpm.service.DeploymentService;
import com.garneno.wotu.camunda.bpm.service.ProcessDefinitionAuthService;
import com.garneno.wotu.camunda.bpm.service.ProcessDefinitionExtendService;
import com.garneno.wotu.camunda.bpm.vo.DeploymentData;
import com.garneno.wotu.camunda.bpm.vo.OperationResult;
import com.garneno.wotu.camunda.bpm.vo.ProcessDefinitionExpressionInfo;
import com.garneno.wotu.camunda.bpm.vo.ResourceData;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.camunda.bpm.engine.AuthorizationException;
import org.camunda.bpm.engine.ProcessEngine;
import org.camunda.bpm.engine.ProcessEngineException;
import org.camunda.bpm.engine.impl.cfg.IdGenerator;
import org.camunda.bpm.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.camunda.bpm.engine.impl.task.TaskDefinition;
import org.camunda.bpm.engine.repository.DeploymentWithDefinitions;
import org.camunda.bpm.engine.repository.ProcessDefinition;
import org.camunda.bpm.engine.rest.exception.InvalidRequestException;
import org.camunda.bpm.model.bpmn.Bpmn;
import org.camunda.bpm.model.bpmn.BpmnModelInstance;
import org.camunda.bpm.model.bpmn.instance.ConditionExpression;
import org.camunda.bpm.model.bpmn.instance.Process;
import org.camunda.bpm.model.bpmn.instance.SequenceFlow;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Primary
public class DeploymentServiceImpl implements DeploymentService {

    @Autowired
    ProcessDefinitionExtendRepository processDefinitionExtendRepository;
    @Autowired
    ProcessDefinitionAuthService processDefinitionAuthService;
    @Autowired
    private ProcessEngine engine;
    @Autowired
    private ProcessDefinitionExtendService processDefinitionExtendService;

    @Autowired
    private ProcessDefinitionExpressionMapper processDefinitionExpressionMapper;

    /**
     * Source of the IDs for each extension, value, authorization and proxy row created in this
     * class.
     */
    @Autowired
    private IdGenerator idGenerator;


    @Override
    @SneakyThrows
    @Transactional(rollbackFor = Exception.class)
    public OperationResult deploy(DeploymentData data) {
        //发布新的流程定义
        //1 默认资源名称为路径 需要手动带上文件后缀名【如:.bpmn】
        //2 流程来源:new:全新画流程图;copy:拷贝现有流程;edit:修改现有;init:IE存量流程模型升级
        //3 同一启动ID在某个分公司下只能被使用一次
        OperationResult result = new OperationResult(true, "");

        // Captured before the suffix is appended, so for "edit" the bare resource name must equal
        // the key of an existing process definition.
        String processDefinitionKey = data.getResource().getName();//获取存储在工作流数据库中的实际名称
        //第一步:增加附件扩展名
        if (!data.getResource().getName().endsWith(data.getResourceType())) {
            data.getResource().setName(data.getResource().getName() + "." + data.getResourceType());
        }
        //第二步:流程来源逻辑分类处理
        if (data.getDefinitionFrom().equals("edit")) {//修改现有
            //判定旧流程定义是否存在
            if (engine.getRepositoryService().createProcessDefinitionQuery().processDefinitionKey(processDefinitionKey).count() <= 0) {
                throw new RuntimeException("流程定义版本数据异常，无法发布新版本，请联系管理员！");
            }
        }
        //第三步:启动ID和分公司必须提交
        if (data.getProcessDefinitionExtend().getStartId().isEmpty() || data.getProcessDefinitionExtend().getBranchId().isEmpty()) {
            throw new RuntimeException("请补全扩展信息中的[启动ID]或[分公司]");
        }
        //检测使用了同样的入口配置定义
        List<ProcessDefinitionExtend> exts = this.processDefinitionExtendService.getProcessDefinitionAllExtendInfos(
                data.getProcessDefinitionExtend().getStartId(), data.getProcessDefinitionExtend().getBranchId());
        // Only "new" and "copy" reject a start/branch pair that is already in use; "edit" and
        // "init" may reuse it. The message lists the conflicting definition IDs joined by commas.
        if ((data.getDefinitionFrom().equals("new") || data.getDefinitionFrom().equals("copy")) && exts.size() > 0) {
            throw new RuntimeException(
                    "该流程的ERP WorkFlow扩展StartId:-[" + data.getProcessDefinitionExtend().getStartId()
                            + "];BranchId-[" + data.getProcessDefinitionExtend().getBranchId() + "]已被其他定义["
                            + StringUtils.join(exts.stream().map(e -> e.getProcessDefinitionId()).iterator(), ",")
                            + "]所使用，请检查数据或重新选择!");
        }

        //第四步:开始发布
        String decodeString = URLDecoder.decode(data.getResource().getByteString());//进行URLDecode解码

        // Deploys the decoded BPMN text under the suffixed resource name and returns the
        // definitions it produced.
        DeploymentWithDefinitions deploy = this.engine.getRepositoryService()
                .createDeployment()
                .name(data.getResource().getName())
                .addString(data.getResource().getName(), decodeString)
                .deployWithResult();
        List<ProcessDefinition> deployedDefs = deploy.getDeployedProcessDefinitions();
        // Only the first deployed definition is used, and a deployment yielding none aborts the
        // transaction. The cast to ProcessDefinitionEntity is what makes getTaskDefinitions
        // available further down.
        ProcessDefinitionEntity def = (deployedDefs == null || deployedDefs.isEmpty()) ? null : (ProcessDefinitionEntity) deployedDefs.get(0);
        if (def == null) {
            throw new RuntimeException("发布失败");
        }

        //第五步:开始进行数据库入库

        //入口配置的新增:新的流程定义ID
        ProcessDefinitionExtend newExt = new ProcessDefinitionExtend();
        // A new extension row is always created for the new definition's ID, key and version; the
        // incoming extension's ID is never reused, so each deployed version gets its own
        // extension.
        newExt.setId(this.idGenerator.getNextId());
        newExt.setProcessDefinitionId(def.getId());
        newExt.setProcessDefinitionKey(def.getKey());
        newExt.setProcessDefinitionVersion(def.getVersion());
        newExt.setStartId(data.getProcessDefinitionExtend().getStartId());
        newExt.setBranchId(data.getProcessDefinitionExtend().getBranchId());
        newExt.setWorkFlowId(data.getProcessDefinitionExtend().getWorkFlowId());
        //入口配置的新增:新的配置值ID
        List<ProcessDefinitionExtendValue> values = new ArrayList<>();

        // Each submitted value is copied into a new row pointing at the new extension ID; an empty
        // list gives an extension with no values.
        for (ProcessDefinitionExtendValue ev : data.getProcessDefinitionExtend().getValues()) {
            ProcessDefinitionExtendValue newExtVal = new ProcessDefinitionExtendValue();
            newExtVal.setId(this.idGenerator.getNextId());
            newExtVal.setExtId(newExt.getId());
            newExtVal.setName(ev.getName());
            newExtVal.setValue(ev.getValue());

            values.add(newExtVal);
        }
        newExt.setValues(values);
        //保存扩展信息
        processDefinitionExtendRepository.save(newExt);

        //权限的迁移:仅当为修改且版本大于1
        if (def.getVersion() > 1 && data.getDefinitionFrom().equals("edit")) {
            // Looks up exactly version N-1 of the same key: deploying version 3 copies the
            // authorizations of version 2.
            ProcessDefinition preDef = this.engine.getRepositoryService().createProcessDefinitionQuery().processDefinitionKey(def.getKey()).processDefinitionVersion(def.getVersion() - 1).singleResult();
            if (preDef != null && !StringUtils.isBlank(preDef.getId())) {//找到对应的上一版本
                List<ProcessDefinitionAuth> auths = this.processDefinitionAuthService.findProcessDefinitionAuthsByProcessDefinitionId(preDef.getId());
                //获取新定义的所有任务节点ID列表
                Map<String, TaskDefinition> tasks = def.getTaskDefinitions();
                List<ProcessDefinitionAuth> newAuths = new ArrayList<>();

                for (ProcessDefinitionAuth auth : auths) {
                    // Authorizations whose activity is not among the new definition's task
                    // definitions are dropped.
                    if (tasks.containsKey(auth.getActivityId())) {
                        ProcessDefinitionAuth newAuth = new ProcessDefinitionAuth();
                        newAuth.setId(this.idGenerator.getNextId());
                        newAuth.setProcessDefinitionId(def.getId());
                        newAuth.setActivityId(auth.getActivityId());
                        if (StringUtils.isBlank(auth.getActivityName())) {
                            // A blank stored name falls back to the new task's name expression
                            // text, when the task has one.
                            newAuth.setActivityName(tasks.get(auth.getActivityId()).getNameExpression() == null
                                    ? auth.getActivityName()
                                    : tasks.get(auth.getActivityId()).getNameExpression().getExpressionText());
                        } else {
                            newAuth.setActivityName(auth.getActivityName());
                        }
                        newAuth.setEnvironmentUserId(auth.getEnvironmentUserId());
                        newAuth.setEnabled(auth.getEnabled());
                        newAuth.setUserId(auth.getUserId());
                        newAuth.setUserName(auth.getUserName());
                        newAuth.setModileAudit(auth.getModileAudit());


                        // Proxies are rebuilt with new IDs pointing at the new authorization. This
                        // relies on a freshly created ProcessDefinitionAuth exposing a proxy list
                        // that accepts add.
                        for (ProcessDefinitionAuthProxy p : auth.getProxies()) {
                            ProcessDefinitionAuthProxy newP = new ProcessDefinitionAuthProxy();
                            newP.setId(this.idGenerator.getNextId());
                            newP.setAuthId(newAuth.getId());
                            newP.setProxyUserId(p.getProxyUserId());
                            newP.setProxyUserName(p.getProxyUserName());
                            newP.setEnabled(p.getEnabled());
                            newAuth.getProxies().add(newP);
                        }
                        newAuths.add(newAuth);
                    }
                }
                if (!newAuths.isEmpty()) {
                    this.processDefinitionAuthService.save(newAuths,null);
                }
            }
        } else if (data.getDefinitionFrom().equals("init") && data.getProcessDefinitionAuths() != null && data.getProcessDefinitionAuths().size() > 0) {//存量更新
            // An "init" deployment copies the authorizations supplied in the request as they are,
            // without checking them against the new definition's tasks. Each copy gets new IDs and
            // the new definition ID.
            List<ProcessDefinitionAuth> newAuths = new ArrayList<>();
            for (ProcessDefinitionAuth auth : data.getProcessDefinitionAuths()) {
                ProcessDefinitionAuth newAuth = new ProcessDefinitionAuth();
                newAuth.setId(this.idGenerator.getNextId());
                newAuth.setProcessDefinitionId(def.getId());
                newAuth.setActivityId(auth.getActivityId());
                newAuth.setActivityName(auth.getActivityName());

                newAuth.setEnvironmentUserId(auth.getEnvironmentUserId());
                newAuth.setEnabled(auth.getEnabled());
                newAuth.setUserId(auth.getUserId());
                newAuth.setUserName(auth.getUserName());
                newAuth.setModileAudit(auth.getModileAudit());

                for (ProcessDefinitionAuthProxy p : auth.getProxies()) {
                    ProcessDefinitionAuthProxy newP = new ProcessDefinitionAuthProxy();
                    newP.setId(this.idGenerator.getNextId());
                    newP.setAuthId(newAuth.getId());
                    newP.setProxyUserId(p.getProxyUserId());
                    newP.setProxyUserName(p.getProxyUserName());
                    newP.setEnabled(p.getEnabled());
                    newAuth.getProxies().add(newP);
                }
                newAuths.add(newAuth);
            }
            if (!newAuths.isEmpty()) {
                this.processDefinitionAuthService.save(newAuths,null);
            }
        }

        // Callers such as deployWithExpressions and copy return this result unchanged, so the new
        // definition ID reaches them through the message.
        result.setMessage(def.getId());
        return result;
    }


    /**
     * 覆盖更新指定条件表达式后重新部署流程+依据原先的权限和扩展设置
     */
    @Override
    @SneakyThrows
    @Transactional(rollbackFor = Exception.class)
    public OperationResult deployWithExpressions(String processDefinitionKey,
                                                 List<ProcessDefinitionExpressionInfo> processDefinitionExpressionInfos) {
        //依据从新-》旧进行排序处理获取第一个元素
        OperationResult result = new OperationResult(true, "");
        // Sorts every extension for the key by version in descending order and takes the first.
        // For example, versions 1 and 3 sort as 3, 1, so version 3 is used as the source.
        Optional<ProcessDefinitionExtend> ext = this.processDefinitionExtendRepository.findProcessDefinitionExtendsByProcessDefinitionKey(processDefinitionKey).stream()
                .sorted(Comparator.comparing(ProcessDefinitionExtend::getProcessDefinitionVersion, Comparator.nullsLast(Integer::compareTo)).reversed())
                .findFirst();
        if (ext.isEmpty()) {
            throw new RuntimeException(MessageFormat.format("流程定义[{0}]不存在,请检查数据！", processDefinitionKey));
        }
        ProcessDefinitionExtend sourceExt = ext.get();

        String startId = sourceExt.getStartId();
        String branchId = sourceExt.getBranchId();
        // The resource name is start ID and branch ID joined by a dash: start "S1" with branch
        // "B2" gives "S1-B2". For an edit, deploy requires this to be an existing process
        // definition key.
        String key = startId + "-" + branchId;

        //重新部署后,不要新的ID
        BpmnModelInstance sourceModel = this.engine.getRepositoryService()
                .getBpmnModelInstance(sourceExt.getProcessDefinitionId());

        // Changes are made on a clone, so the model fetched from the engine stays untouched.
        BpmnModelInstance newModel = sourceModel.clone();

        Collection<SequenceFlow> sequenceFlows = newModel.getModelElementsByType(SequenceFlow.class);
        //重新生成定义表达式
        for (ProcessDefinitionExpressionInfo act : processDefinitionExpressionInfos
        ) {
            // Each expression entry is matched to a sequence flow by ID, and entries naming no
            // flow in the model are ignored. A matched flow must already have a condition
            // expression, because only its text is replaced.
            Optional<SequenceFlow> opt = sequenceFlows.stream()
                    .filter(s -> s.getId().equals(act.getActId()))
                    .collect(Collectors.toList()).stream().findFirst();
            if (opt.isPresent()) {
                SequenceFlow seq = opt.get();
                ConditionExpression conditionExpression = seq.getConditionExpression();
                conditionExpression.setTextContent(act.getExpression());
                seq.setConditionExpression(conditionExpression);
            }

        }
        ResourceData newRes = new ResourceData();
        newRes.setName(key);
        // Encoded so that deploy's URL decoding restores the exact BPMN XML.
        newRes.setByteString(URLEncoder.encode(Bpmn.convertToString(newModel)));


        // Deployed as an edit with the latest extension as template. deploy copies its start ID,
        // branch ID, workflow ID and values into a new extension, and copies the previous
        // version's authorizations for tasks that still exist.
        DeploymentData data = new DeploymentData();
        data.setDefinitionFrom("edit");
        data.setResource(newRes);
        data.setProcessDefinitionExtend(sourceExt);
        result = this.deploy(data);

        return result;
    }

    @Override
    public DeploymentData getProcessDefinitionDeploymentData(String processDefinitionId) {
        try {
            BpmnModelInstance model = this.engine.getRepositoryService().getBpmnModelInstance(processDefinitionId);

            ProcessDefinitionExtend processDefinitionExtend = processDefinitionExtendService.getProcessDefinitionExtendInfoByProcessDefinitionId(processDefinitionId);

            ResourceData res = new ResourceData();
            res.setName(processDefinitionExtend.getWorkFlowId());
            res.setByteString(Bpmn.convertToString(model));


            DeploymentData data = new DeploymentData();
            data.setDefinitionFrom("edit");
            data.setResource(res);
            data.setProcessDefinitionExtend(processDefinitionExtend);
            return data;
        } catch (AuthorizationException e) {
            throw e;
        } catch (ProcessEngineException e) {
            throw new InvalidRequestException(Response.Status.BAD_REQUEST, e, "未找到流程定义 " + processDefinitionId);
        }
    }

    /**
     * 克隆流程到目标分公司后重新部署+沿用原先的扩展设置
     */
    @Override
    @SneakyThrows
    @Transactional(rollbackFor = Exception.class)
    public OperationResult copy(String sourceProcessDefinitionId, String targetBranchId) {

        OperationResult result = new OperationResult(true, "");
        // The source extension supplies the start ID and the values; only the branch changes.
        ProcessDefinitionExtend sourceExt = this.processDefinitionExtendRepository.findProcessDefinitionExtendByProcessDefinitionId(sourceProcessDefinitionId);

        String startId = sourceExt.getStartId();
        String branchId = targetBranchId;
        // Copying start "S1" to branch "B9" gives "S1-B9", which becomes the process ID, resource
        // name and workflow ID.
        String key = startId + "-" + branchId;

        BpmnModelInstance sourceModel = this.engine.getRepositoryService()
                .getBpmnModelInstance(sourceProcessDefinitionId);

        BpmnModelInstance newModel = sourceModel.clone();

        // Only the first Process element is renamed, which gives the deployed definition its new
        // key. A model without a Process element is rejected.
        Optional<Process> proc = newModel.getModelElementsByType(Process.class).stream().findFirst();
        if (!proc.isPresent()) {
            throw new RuntimeException("源流程定义模型中没有找到[Process]元素");
        }
        proc.get().setId(key);


        ResourceData newRes = new ResourceData();
        newRes.setName(key);
        newRes.setByteString(URLEncoder.encode(Bpmn.convertToString(newModel)));

        // deploy reads only the start ID, branch ID, workflow ID and values from this extension,
        // so the definition ID, key and version set here never reach storage.
        ProcessDefinitionExtend newExt = new ProcessDefinitionExtend();
        newExt.setProcessDefinitionId("");
        newExt.setProcessDefinitionKey("");
        newExt.setProcessDefinitionVersion(0);

        ArrayList<ProcessDefinitionExtendValue> newExtVals = new ArrayList<ProcessDefinitionExtendValue>();
        // Values are copied without IDs; deploy assigns new ones and links them to its own
        // extension.
        for (ProcessDefinitionExtendValue val : sourceExt.getValues()) {
            ProcessDefinitionExtendValue newExtVal = new ProcessDefinitionExtendValue();
            newExtVal.setName(val.getName());
            newExtVal.setValue(val.getValue());
            newExtVals.add(newExtVal);
        }
        newExt.setValues(newExtVals);
        newExt.setStartId(startId);
        newExt.setBranchId(targetBranchId);
        newExt.setWorkFlowId(key);


        DeploymentData data = new DeploymentData();
        // As a copy, deploy refuses the call if the source's start ID is already registered for
        // the target branch.
        data.setDefinitionFrom("copy");
        data.setResource(newRes);
        data.setProcessDefinitionExtend(newExt);
        result = this.deploy(data);

        return result;
    }

    @Override
    public List<ProcessDefinitionExpressionInfo> getProcessDefinitionExpressions(String branchId, String expression) {
        // The search expression is upper-cased before the mapper query, so it must be non-null.
        return this.processDefinitionExpressionMapper.getProcessDefinitionExpressions(branchId, expression.toUpperCase());
    }
}
