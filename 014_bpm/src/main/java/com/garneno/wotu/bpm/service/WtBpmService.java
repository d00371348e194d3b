/*
 * Publishes BPMN definitions to the Camunda engine and keeps a matching BpmDefinition row, starts
 * and completes process instances, and assembles task, instance and activity views for callers.
 * Publishing stores the deployment id as the row id for drafts and the engine's process definition
 * id otherwise, and the start methods resolve the engine key from those rows through getStartKey.
 * When both sync flags are true, publishing and deleting also send the definition to Kafka topics,
 * and syncBpmRepository and syncBpmDelete apply a given definition locally, rewriting
 * ACT_RE_PROCDEF so the local ids match the sender's. Most list queries load rows from commonDao
 * in bulk and then attach variables or candidate names in memory, matching by process instance id
 * or task id.
 */
package com.garneno.wotu.bpm.service;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garneno.wotu.Conv;
import com.garneno.wotu.MapBuilder;
import com.garneno.wotu.StringUtils;
import com.garneno.wotu.Tuple;
import com.garneno.wotu.Tuple3;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.bpm.cmd.ValidateExpressionCommand;
import com.garneno.wotu.bpm.entity.BpmDefinition;
import com.garneno.wotu.bpm.event.TaskCompleteEvent;
import com.garneno.wotu.bpm.op.BpmDefOP;
import com.garneno.wotu.bpm.op.BpmInstOP;
import com.garneno.wotu.bpm.op.GetFlowTaskOP;
import com.garneno.wotu.bpm.op.MyProcDefOP;
import com.garneno.wotu.bpm.op.MyRequestOP;
import com.garneno.wotu.bpm.op.ProcInstQueryOP;
import com.garneno.wotu.bpm.repository.BpmDefinitionRepository;
import com.garneno.wotu.bpm.vo.BpmActVO;
import com.garneno.wotu.bpm.vo.BpmDefVO;
import com.garneno.wotu.bpm.vo.BpmInstPageVO;
import com.garneno.wotu.bpm.vo.BpmInstVO;
import com.garneno.wotu.bpm.vo.BpmTaskVO;
import com.garneno.wotu.bpm.vo.BpmVarVO;
import com.garneno.wotu.bpm.vo.CandidateVO;
import com.garneno.wotu.bpm.vo.IdentityLinkVO;
import com.garneno.wotu.bpm.vo.MyProcDefVO;
import com.garneno.wotu.bpm.vo.MyRequestVO;
import com.garneno.wotu.bpm.vo.ProcInstQueryVO;
import com.garneno.wotu.jdbc.utils.BeanMapper;
import com.garneno.wotu.kafka.KafkaEventTemplate;
import com.garneno.wotu.mq.kafka.persist.KafkaProducer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.camunda.bpm.engine.HistoryService;
import org.camunda.bpm.engine.IdentityService;
import org.camunda.bpm.engine.RepositoryService;
import org.camunda.bpm.engine.RuntimeService;
import org.camunda.bpm.engine.TaskService;
import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.history.HistoricActivityInstance;
import org.camunda.bpm.engine.history.HistoricIdentityLinkLog;
import org.camunda.bpm.engine.history.HistoricProcessInstance;
import org.camunda.bpm.engine.history.HistoricTaskInstance;
import org.camunda.bpm.engine.history.HistoricVariableInstance;
import org.camunda.bpm.engine.impl.Condition;
import org.camunda.bpm.engine.impl.RepositoryServiceImpl;
import org.camunda.bpm.engine.impl.ServiceImpl;
import org.camunda.bpm.engine.impl.core.model.PropertyKey;
import org.camunda.bpm.engine.impl.persistence.entity.DeploymentEntity;
import org.camunda.bpm.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.camunda.bpm.engine.impl.pvm.PvmTransition;
import org.camunda.bpm.engine.impl.pvm.process.ActivityImpl;
import org.camunda.bpm.engine.impl.pvm.process.TransitionImpl;
import org.camunda.bpm.engine.impl.task.TaskDefinition;
import org.camunda.bpm.engine.repository.DeploymentWithDefinitions;
import org.camunda.bpm.engine.repository.ProcessDefinition;
import org.camunda.bpm.engine.runtime.ProcessInstance;
import org.camunda.bpm.engine.task.IdentityLink;
import org.camunda.bpm.engine.task.Task;
import org.camunda.bpm.model.bpmn.Bpmn;
import org.camunda.bpm.model.bpmn.BpmnModelInstance;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestBody;

@Service
public class WtBpmService {

    private static final Logger log = LoggerFactory.getLogger(WtBpmService.class);

    // Table and column names are concatenated into SQL, so only plain identifiers are accepted
    private static final Pattern SQL_IDENTIFIER = Pattern.compile("[A-Za-z0-9_.]*");

    /**
     * Together with appEnv, this forms the topic name that completeBatch sends to, for example
     * "TaskCompleteEvent-wotu-dev" when both defaults apply.
     */
    @Value("${spring.application.name:wotu}")
    private String appName;
    /**
     * This may hold several comma-separated profiles. completeBatch turns commas into hyphens and
     * drops spaces, so "dev, test" becomes "dev-test" in the topic name.
     */
    @Value("${spring.profiles.active:dev}")
    private String appEnv;

    @Autowired
    private TaskService taskService;

    @Autowired
    private RuntimeService runtimeService;

    @Autowired
    private RepositoryService repositoryService;

    @Autowired
    private IdentityService identityService;

    @Autowired
    private BpmDefinitionRepository bpmDefinitionRepository;

    @Autowired
    HistoryService historyService;

    @Autowired
    ThirdIdentityService thirdIdentityService;

    /**
     * Source of the SQL-backed task, instance, variable and identity-link queries, whose rows this
     * class joins to VOs in memory.
     */
    @Autowired
    WtBpmCommonDao commonDao;

    /**
     * Used by publish, deleteDefinition and deleteDefinitions to send definition events, and only
     * when both sync flags are true.
     */
    @Autowired
    private KafkaEventTemplate kafkaEventTemplate;

    /**
     * Used only by completeBatch, which sends one message per task with the task id as the message
     * key.
     */
    @Autowired
    private KafkaProducer kafkaPersistTemplate;

    /**
     * Used for the direct SQL in syncBpmRepository and updateBusinessData.
     */
    @Autowired
    private NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * Both sync flags are strings parsed with Conv.asBoolean, and every repository or delete event
     * is sent only when both are true. With the defaults (false and true), no such event is sent
     * until the history-sync property is enabled.
     */
    @Value("${wotu.bpm.sync.history.enabled:false}")
    String isServer;
    @Value("${wotu.bpm.sync.enabled:true}")
    String syncEnabled;

    @SneakyThrows
    @Transactional
    public BpmDefinition publish(@RequestBody BpmDefinition bpm) {
        if (StringUtils.isBlank(bpm.getId())) {
            String bpmXML = bpm.getContent();
            InputStream in = null;
            try {
                in = new ByteArrayInputStream(bpmXML.getBytes());
                BpmnModelInstance modelInstance = Bpmn.readModelFromStream(in);

                // The cast assumes that the first root element of the model's definitions is the
                // process.
                org.camunda.bpm.model.bpmn.instance.Process process = (org.camunda.bpm.model.bpmn.instance.Process) modelInstance.getDefinitions()
                        .getRootElements().iterator().next();
                String processId = process.getId();

                // processDefinitionKey keeps the id exactly as written in the XML, while
                // actProcessDefinitionKey holds the key the engine will register.
                bpm.setProcessDefinitionKey(processId);
                if (StringUtils.isBlank(bpm.getBranchId())) {
                    bpm.setActProcessDefinitionKey(processId);
                } else {
                    // With branchId "B01" and process id "leave", the engine key becomes
                    // "B01_leave". The XML is rewritten with that id so the deployment registers
                    // under it, while processDefinitionKey stays "leave" and getStartKey can still
                    // find every branch variant by "leave".
                    processId = bpm.getBranchId() + "_" + processId;
                    bpm.setActProcessDefinitionKey(processId);
                    process.setId(processId);
                    bpm.setContent(Bpmn.convertToString(modelInstance));
                }

                // The duplicate check uses the engine key, so the same XML id may be published
                // once per branch but not twice for the same branch.
                Integer count = commonDao.countDefByKey(bpm.getActProcessDefinitionKey());
                if (count > 0) {
                    throw new RuntimeException("流程ID已存在！");
                }
            } finally {
                if (in != null) {
                    in.close();
                }
            }

        } else {
            // An "eip" edit skips both the stored-row lookup and the id check, so its keys are
            // deployed exactly as the caller sent them.
            if (!bpm.getBpmType().equalsIgnoreCase("eip")) {
                BpmDefinition tmpBpm = bpmDefinitionRepository.findFirstById(bpm.getId());
                if (tmpBpm == null) {
                    throw new RuntimeException("流程ID不存在！");
                }
                // Taking the keys from the stored row means the request body cannot change them
                // during an edit.
                bpm.setProcessDefinitionKey(tmpBpm.getProcessDefinitionKey());
                bpm.setActProcessDefinitionKey(tmpBpm.getActProcessDefinitionKey());

                String bpmXML = bpm.getContent();
                InputStream in = null;
                try {
                    in = new ByteArrayInputStream(bpmXML.getBytes());
                    BpmnModelInstance modelInstance = Bpmn.readModelFromStream(in);
                    org.camunda.bpm.model.bpmn.instance.Process process = (org.camunda.bpm.model.bpmn.instance.Process) modelInstance
                            .getDefinitions().getRootElements().iterator().next();

                    // For a branch definition the stored engine key already carries the prefix, so
                    // the edited XML must use the prefixed id (for example "B01_leave"), which is
                    // how publish saved the rewritten content.
                    if (tmpBpm.getActProcessDefinitionKey() != null && !tmpBpm.getActProcessDefinitionKey().equals(process.getId())) {
                        throw new RuntimeException("编辑时不能修改流程ID！");
                    }
                    // Rows saved without an engine key are compared against the plain XML id
                    // instead.
                    if (tmpBpm.getActProcessDefinitionKey() == null && !tmpBpm.getProcessDefinitionKey().equals(process.getId())) {
                        throw new RuntimeException("编辑时不能修改流程ID！");
                    }
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            }

        }

        // The same resource name is later used to look up the stored resource of a draft. The
        // deployment name is a separate random UUID.
        String resourceName = UUID.randomUUID().toString() + ".bpmn";
        DeploymentWithDefinitions def = repositoryService.createDeployment().name(UUID.randomUUID().toString() + ".bpmn")
                .addString(resourceName, bpm.getContent()).enableDuplicateFiltering(true).deployWithResult();

        // A draft row is keyed by the deployment id and records the resource id, and it gets no
        // name or version from the engine. deleteDraftDefinition depends on this, because it
        // passes the row id as the deployment id.
        if (bpm.getIsDraft() != null && bpm.getIsDraft() == 1) {
            bpm.setId(def.getId());

            // The cast to DeploymentEntity exposes the resource map, which is keyed by resource
            // name.
            String resourceId = ((DeploymentEntity) def).getResources().get(resourceName).getId();
            bpm.setResourceId(resourceId);
        } else {
            // The first deployed definition supplies the id, name and version. getAct and
            // setHiTaskDetail later find this row by the engine's process definition id.
            ProcessDefinition d = def.getDeployedProcessDefinitions().get(0);
            bpm.setId(d.getId());

            bpm.setName(d.getName());
            bpm.setProcessDefinitionVersion(d.getVersion());
        }

        // The row is saved only after deployment has returned, so it always carries the id the
        // engine assigned.
        bpmDefinitionRepository.save(bpm);

        // The event carries the saved definition, including the engine-assigned id and version
        // that syncBpmRepository later forces onto the receiving side.
        if (Conv.asBoolean(syncEnabled) && Conv.asBoolean(isServer)) {
            kafkaEventTemplate.send("bpm-repository-event", bpm);
            log.info("--->send repository to kafka--->{}",YvanUtil.toJson(bpm));
        }

        return bpm;
    }

    /**
     * The Kafka event is sent before the row is deleted, because the definition has to be loaded
     * from that row. The row is then removed, along with the engine deployment that contains the
     * definition. cascade is passed to the engine, which also removes instances and history when
     * it is true.
     */
    @Transactional
    public void deleteDefinition(String defId, boolean cascade) {

        if (Conv.asBoolean(syncEnabled) && Conv.asBoolean(isServer)) {
            BpmDefinition definition = bpmDefinitionRepository.findFirstById(defId);
            if (definition != null) {
                kafkaEventTemplate.send("bpm-delete-event", definition);
                log.info("--->send delete to kafka--->{}",YvanUtil.toJson(definition));
            }
        }

        bpmDefinitionRepository.deleteById(defId);

        // The deployment id is read from the engine rather than from the deleted row, so this
        // lookup still works after deleteById.
        String deploymentId = repositoryService.getProcessDefinition(defId).getDeploymentId();
        if (StringUtils.isNotBlank(deploymentId)) {
            repositoryService.deleteDeployment(deploymentId, cascade);
        }
    }

    /**
     * Collects the ids of every stored row with this XML key, across branches and versions, and
     * deletes them together. If no rows match, nothing happens.
     */
    public void deleteDefinitionsByKey(String processDefinitionKey, boolean cascade) {
        List<BpmDefinition> bpmDefinitionList = bpmDefinitionRepository.findAllByProcessDefinitionKey(processDefinitionKey);
        List<String> defIds = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(bpmDefinitionList)) {
            for (BpmDefinition bpmDefinition : bpmDefinitionList) {
                defIds.add(bpmDefinition.getId());
            }

            deleteDefinitions(defIds, cascade);
        }
    }

    /**
     * Works like deleteDefinition for many ids: it sends the events first, then deletes the rows
     * in one batch, then deletes each engine deployment. A null or empty list does nothing.
     */
    @Transactional
    public void deleteDefinitions(List<String> defIds, boolean cascade) {
        if (CollectionUtils.isNotEmpty(defIds)) {
            if (Conv.asBoolean(syncEnabled) && Conv.asBoolean(isServer)) {
                for (String defId : defIds) {
                    BpmDefinition definition = bpmDefinitionRepository.findFirstById(defId);
                    if (definition != null) {
                        kafkaEventTemplate.send("bpm-delete-event", definition);
                        log.info("--->send delete to kafka--->{}",YvanUtil.toJson(definition));
                    }
                }
            }

            List<BpmDefinition> bpmDefinitionList = new ArrayList<>();
            for (String defId : defIds) {
                // A batch delete needs only the id, so these entities carry nothing else.
                BpmDefinition bpmDefinition = new BpmDefinition();
                bpmDefinition.setId(defId);
                bpmDefinitionList.add(bpmDefinition);
            }
            bpmDefinitionRepository.deleteInBatch(bpmDefinitionList);

            for (String defId : defIds) {

                String deploymentId = repositoryService.getProcessDefinition(defId).getDeploymentId();
                if (StringUtils.isNotBlank(deploymentId)) {
                    repositoryService.deleteDeployment(deploymentId, cascade);
                }
            }
        }
    }

    /**
     * The row id doubles as the deployment id, which matches how publish stores drafts. No Kafka
     * event is sent for drafts.
     */
    @Transactional
    public void deleteDraftDefinition(String defId, boolean cascade) {
        bpmDefinitionRepository.deleteById(defId);
        repositoryService.deleteDeployment(defId, cascade);
    }

    /**
     * The engine key comes from the newest stored row for flowId. The engine then starts its own
     * latest version for that key, and the version actually started is what gets logged. vals must
     * not be null, because the log line reads billId from it.
     */
    public String start(String flowId, String businessKey, Map<String, Object> vals) {
        String actProcessDefinitionKey = getStartKey(flowId, null);
        ProcessInstance instance = runtimeService.startProcessInstanceByKey(actProcessDefinitionKey, businessKey, vals);

        ProcessDefinition def = repositoryService.getProcessDefinition(instance.getProcessDefinitionId());
        log.info("bpm--->启动版本:{},flowId:{},instId:{},billId:{}", def.getVersion(), flowId, instance.getId(), Conv.asString(vals.get("billId")));
        return instance.getId();
    }

    /**
     * Same as the business-key overload, but starts the instance without a business key.
     */
    public String start(String flowId, Map<String, Object> vals) {
        String actProcessDefinitionKey = getStartKey(flowId, null);
        ProcessInstance instance = runtimeService.startProcessInstanceByKey(actProcessDefinitionKey, vals);
        ProcessDefinition def = repositoryService.getProcessDefinition(instance.getProcessDefinitionId());
        log.info("bpm--->启动版本:{},flowId:{},instId:{},billId:{}", def.getVersion(), flowId, instance.getId(), Conv.asString(vals.get("billId")));
        return instance.getId();
    }



    /**
     * The starter is written into the caller's map as the "startor" variable and set as the
     * authenticated user, so the engine records it as the instance's start user, which getAct
     * later reads back.
     */
    public String start(String flowId, String businessKey, String startor, Map<String, Object> vals) {
        String actProcessDefinitionKey = getStartKey(flowId, null);
        vals.put("startor", startor);

        identityService.setAuthenticatedUserId(startor);
        ProcessInstance instance = runtimeService.startProcessInstanceByKey(actProcessDefinitionKey, businessKey, vals);

        ProcessDefinition def = repositoryService.getProcessDefinition(instance.getProcessDefinitionId());
        log.info("bpm--->启动版本:{},flowId:{},instId:{},billId:{}", def.getVersion(), flowId, instance.getId(), Conv.asString(vals.get("billId")));
        return instance.getId();
    }

    /**
     * The branch id selects among that branch's stored rows, and a blank branch id falls back to
     * choosing among all rows for flowId.
     */
    public String startWithKeyAndStartorAndBranchId(String flowId, String businessKey, String startor, String branchId, Map<String, Object> vals) {

        String actProcessDefinitionKey = getStartKey(flowId, branchId);
        vals.put("startor", startor);

        identityService.setAuthenticatedUserId(startor);
        ProcessInstance instance = runtimeService.startProcessInstanceByKey(actProcessDefinitionKey, businessKey, vals);

        ProcessDefinition def = repositoryService.getProcessDefinition(instance.getProcessDefinitionId());
        log.info("bpm--->启动版本:{},flowId:{},instId:{},billId:{}", def.getVersion(), flowId, instance.getId(), Conv.asString(vals.get("billId")));

        return instance.getId();
    }

    /**
     * Writes four audit fields as task-local variables before completing, so they stay tied to
     * this task in history, where getAct and setHiTaskDetail read them by task id. The same map is
     * also passed to complete as process variables. With a null map, only the completion happens,
     * and a key missing from a non-null map is stored as null.
     */
    public void complete(String taskId, Map<String, Object> vals) {

        String userId = "";

        if (vals != null && "SYSTEMJOB".equals(vals.get("_SOURCE"))) {
            userId = "SystemUser";
        }

        if (vals != null) {
            taskService.setVariableLocal(taskId, "AuditorId", vals.get("AuditorId"));
            taskService.setVariableLocal(taskId, "ApproveOpinion", vals.get("ApproveOpinion"));
            taskService.setVariableLocal(taskId, "IsApproved", vals.get("IsApproved"));
            taskService.setVariableLocal(taskId, "AuditorName", vals.get("AuditorName"));
        }

        taskService.complete(taskId, vals);

    }

    /**
     * Tasks are not completed here. The method rejects the batch if commonDao counts any of the
     * tasks as already suspended, suspends them all, sends one TaskCompleteEvent per task, and
     * returns the number of rows that suspendTask changed. synchronized only serialises calls
     * inside this JVM, so the count-then-suspend pair does not interleave between threads here.
     */
    @Transactional
    public synchronized Integer completeBatch(List<String> taskIds, Map<String, Object> vals) {

        if(taskIds == null || taskIds.isEmpty()){
            throw new RuntimeException("taskIds不能为空！");
        }

        // A non-zero count aborts the batch before anything is changed, and the caller is asked to
        // refresh and retry.
        Integer suspensionCount = commonDao.countTodoTaskSuspensionByIds(taskIds);
        if(suspensionCount > 0){
            throw new RuntimeException("有正在审核中的任务，请刷新后重试！");
        }

        int i = commonDao.suspendTask(taskIds);

        for (String taskId : taskIds) {
            TaskCompleteEvent taskCompleteEvent = new TaskCompleteEvent(taskId, vals);
            kafkaPersistTemplate.send("TaskCompleteEvent-" + appName
                    + "-" + appEnv.replace(',','-').replace(" ",""), taskId, taskCompleteEvent);
        }

        log.info("bpm--->异步批量审批提交成功！taskIds:{}",YvanUtil.toJson(taskIds));

        return i;
    }

    /**
     * The instance id has to be read before complete, because once the task is completed it is no
     * longer in the runtime tables and getInstIdByTaskId would throw.
     */
    @Transactional
    public Boolean completeAndReturnFinishedStatus(String taskId, Map<String, Object> vals) {
        String instId = getInstIdByTaskId(taskId);
        complete(taskId, vals);
        Boolean isProcessInstanceFinished = isProcessInstanceFinished(instId);
        return isProcessInstanceFinished;
    }

    public Integer suspendTask(List<String> taskIds) {
        return commonDao.suspendTask(taskIds);
    }

    /**
     * Completes the task that commonDao reports as the instance's first to-do task, and throws
     * when there is none.
     */
    public void completeInstFirstTask(String instId, Map<String, Object> vals) {
        BpmTaskVO task = getInstFirstTodoTask(instId);
        if (task == null) {
            log.warn("bpm--->没有找到[发回修改]的任务！instId:{}", instId);
            throw new RuntimeException("没有待办任务");
        } else {
            complete(task.getTaskId(), vals);
            log.info("bpm--->[发回修改]任务完成！instId:{},taskId:{}", instId, task.getTaskId());
        }
    }

    /**
     * Removes only the runtime instance. Its history stays until deleteHis is called.
     */
    public void delete(String instId, String reason) {
        runtimeService.deleteProcessInstance(instId, reason);
    }

    public void deleteHis(String instId) {
        historyService.deleteHistoricProcessInstance(instId);
    }

    /**
     * Merges the condition maps of several definitions. Because of putIfAbsent, the first
     * definition in list order wins when two share the same condition text.
     */
    public Map<String, Condition> getAllExpression(List<ProcessDefinition> defs) {

        Map<String, Condition> exps = Maps.newLinkedHashMap();
        for (ProcessDefinition def : defs) {
            Map<String, Condition> r = getAllExpression(def.getId());
            r.forEach(exps::putIfAbsent);
        }
        return exps;
    }

    /**
     * Walks every activity's outgoing transitions in the engine's internal model and keeps the
     * ones with a "condition" property, keyed by that condition's text. Two flows with identical
     * text produce a single entry, taken from the first transition found. The cast goes through
     * Object because the public ProcessDefinition type is not declared as the entity type.
     */
    public Map<String, Condition> getAllExpression(String defId) {

        ProcessDefinitionEntity def = (ProcessDefinitionEntity) (Object)repositoryService.getProcessDefinition(defId);

        Map<String, Condition> exps = Maps.newLinkedHashMap();

        for (ActivityImpl act : def.getActivities()) {
            for (PvmTransition tran : act.getOutgoingTransitions()) {
                TransitionImpl t = (TransitionImpl)tran;
                if (t.getProperties().contains(new PropertyKey("condition"))) {
                    String text = (String)t.getProperties().get(new PropertyKey("conditionText"));
                    Condition exp = (Condition)t.getProperties().get(new PropertyKey("condition"));
                    exps.putIfAbsent(text, exp);
                }
            }
        }
        return exps;
    }

    /**
     * Uses the engine's latest version for the key. When no definition exists, singleResult is
     * null and getId throws, and validateExpression records that failure under the key.
     */
    public Map<String, Condition> getAllExpressionByKey(String key) {
        ProcessDefinition def = repositoryService.createProcessDefinitionQuery().processDefinitionKey(key).latestVersion().singleResult();
        return getAllExpression(def.getId());
    }

    public Map<String, Condition> getAllExpressionByKey(String[] keys) {
        List<ProcessDefinition> def = repositoryService.createProcessDefinitionQuery().processDefinitionKeysIn(keys).latestVersion().list();
        return getAllExpression(def);
    }

    /**
     * Collects conditions from each key's latest definition under compound names such as
     * "leave-${days>3}". Each condition is then run through the engine's command executor with the
     * given execution, and any non-empty string returned is kept under that name. A key whose
     * lookup throws is recorded under the bare key instead. An empty result means no key failed
     * and no command returned a message.
     */
    public Map<String, String> validateExpression(String[] keys, DelegateExecution delegateExecution) {
        Map<String, Condition> expressions = Maps.newLinkedHashMap();
        Map<String, String> ret = Maps.newLinkedHashMap();
        for (String k : keys) {
            try {
                Map<String, Condition> exp = getAllExpressionByKey(k);
                exp.forEach((kk, v) -> {
                    expressions.putIfAbsent(k + "-" + kk, v);
                });
            } catch (Exception ex) {
                // A null exception message yields "null". Otherwise the message is followed
                // directly by the root cause's message, with no separator, or by the text "null"
                // when there is no root cause.
                ret.putIfAbsent(k, ex.getMessage() == null ? "null" : ex.getMessage() + (ExceptionUtils.getRootCause(ex) == null ? "null" : ExceptionUtils.getRootCause(ex).getMessage()));
            }
        }
        for (String e : expressions.keySet()) {
            String r = (String) ((ServiceImpl)runtimeService).getCommandExecutor().execute(new ValidateExpressionCommand(expressions.get(e), delegateExecution));
            if (!StringUtils.isNullOrEmpty(r)) {
                ret.putIfAbsent(e, r);
            }
        }
        return ret;
    }


    public List<BpmDefVO> getProcDef(BpmDefOP op) {
        List<BpmDefVO> defs = commonDao.findProcDef(op);
        return WtBpmHelper.getMaxVersionProcdefList(defs);
    }

    /**
     * Keeps only the first 100 rows, so getTodoTaskCount can report more than this returns.
     * Runtime variables for the distinct instance ids are then loaded in one query and shared out
     * by matching the "proc_inst_id_" column.
     */
    public List<BpmTaskVO> getTodoTask(GetFlowTaskOP op) {
        List<BpmTaskVO> tasks = commonDao.findTodoTask(op);
        if (tasks.size() > 100) {
            tasks = tasks.subList(0, 100);
        }

        String[] instIds = tasks.stream().map(c -> c.getInstId()).distinct().collect(Collectors.toList()).toArray(new String[0]);

        List<Map<String, Object>> variables = commonDao.findVar(instIds);
        for (BpmTaskVO vo : tasks) {
            // Every task of the same instance receives the same variable list. Each filter scans
            // all variable rows, so the cost grows with tasks times rows.
            List<Map<String, Object>> varGlobal = variables.stream().filter(c -> c.get("proc_inst_id_").equals(vo.getInstId())).collect(Collectors.toList());
            List<BpmVarVO> vars = WtBpmHelper.getRuVariables(varGlobal);

            vo.setVars(vars);
        }

        return tasks;
    }

    public Integer getTodoTaskCount(GetFlowTaskOP op) {
        return commonDao.findTodoTaskCount(op);
    }

    /**
     * Same pattern as getTodoTask, but with a cap of 200 rows and variables taken from history.
     */
    public List<BpmTaskVO> getFinishedTask(GetFlowTaskOP op) {

        List<BpmTaskVO> tasks = commonDao.findFinishedTask(op);

        if (tasks.size() > 200) {
            tasks = tasks.subList(0, 200);
        }
        String[] instIds = tasks.stream().map(c -> c.getInstId()).distinct().collect(Collectors.toList()).toArray(new String[0]);

        List<Map<String, Object>> variables = commonDao.findHiVar(instIds);
        for (BpmTaskVO vo : tasks) {
            List<Map<String, Object>> varGlobal = variables.stream().filter(c -> c.get("proc_inst_id_").equals(vo.getInstId())).collect(Collectors.toList());
            List<BpmVarVO> vars = WtBpmHelper.getHiVariablesMap(varGlobal);

            vo.setVars(vars);
        }

        return tasks;
    }

    /**
     * Same as getFinishedTask without any row cap, so every returned task gets its variables.
     */
    public List<BpmTaskVO> getAllReturnTask(GetFlowTaskOP op) {
        List<BpmTaskVO> tasks = commonDao.findReturnTask(op);

        String[] instIds = tasks.stream()
                .map(c -> c.getInstId())
                .distinct()
                .collect(Collectors.toList()).toArray(new String[0]);
        List<Map<String, Object>> variables = commonDao.findHiVar(instIds);
        for (BpmTaskVO vo : tasks) {
            List<Map<String, Object>> varGlobal = variables.stream()
                    .filter(c -> c.get("proc_inst_id_").equals(vo.getInstId()))
                    .collect(Collectors.toList());
            List<BpmVarVO> vars = WtBpmHelper.getHiVariablesMap(varGlobal);

            vo.setVars(vars);
        }

        return tasks;
    }

    /**
     * Runs one history query per instance for its variables, unlike getPageFinishedInst, which
     * loads them all in a single DAO query.
     */
    public List<BpmInstVO> getFinishedInst(String defKey) {

        BpmInstOP instOP = new BpmInstOP();
        instOP.setDefKey(defKey);
        List<BpmInstVO> list = commonDao.findFinishedInst(instOP);
        for (BpmInstVO vo : list) {
            setHiInstDetail(vo);
        }
        return list;
    }

    /**
     * The total comes from a separate count query, and page and pageSize are copied from op
     * without further checks.
     */
    public BpmInstPageVO getPageFinishedInst(BpmInstOP op) {

        List<BpmInstVO> data = commonDao.findFinishedInst(op);
        String[] instIds = data.stream().map(c -> c.getInstId()).distinct()
                .collect(Collectors.toList()).toArray(new String[0]);
        List<Map<String, Object>> variables = commonDao.findHiVar(instIds);
        for (BpmInstVO vo : data) {
            List<Map<String, Object>> varGlobal = variables.stream()
                    .filter(c -> c.get("proc_inst_id_").equals(vo.getInstId())).collect(Collectors.toList());
            List<BpmVarVO> vars = WtBpmHelper.getHiVariablesMap(varGlobal);

            vo.setVars(vars);
        }
        Integer count = commonDao.findFinishedInstCount(op);
        BpmInstPageVO vo = new BpmInstPageVO();
        vo.setPage(op.getPage());
        vo.setPageSize(op.getPageSize());
        vo.setData(data);
        vo.setTotal(count);
        return vo;
    }

    public List<BpmInstVO> getAllInst() {
        List<BpmInstVO> list = commonDao.findAllInst();
        return list;
    }

    /**
     * Checks to-do tasks first and fills runtime details. Otherwise it checks finished tasks and
     * fills history details. It returns null when the id is in neither list.
     */
    public BpmTaskVO getTask(String taskId) {
        BpmTaskVO vo = null;

        GetFlowTaskOP op = new GetFlowTaskOP();
        op.setTaskId(taskId);

        List<BpmTaskVO> tasks = commonDao.findTodoTask(op);
        if (tasks != null && tasks.size() > 0) {
            vo = tasks.get(0);
            setRuTaskDetail(vo);
        } else {
            tasks = commonDao.findFinishedTask(op);
            if (tasks != null && tasks.size() > 0) {
                vo = tasks.get(0);
                setHiTaskDetail(vo);
            }
        }
        return vo;
    }

    public BpmTaskVO getInstFirstTodoTask(String instId) {
        return commonDao.getInstFirstTodoTask(instId);
    }

    /**
     * Reads the task from history so that already-completed tasks can also be resolved. The form
     * key then comes from the deployed definition's task definition for the task's key, and is an
     * empty string when none is set.
     */
    public String getFormKey(String taskId) {
        String formKey = "";
        HistoricTaskInstance task = historyService.createHistoricTaskInstanceQuery().taskId(taskId).singleResult();

        ProcessDefinitionEntity processDefinitionEntity = (ProcessDefinitionEntity) (Object)((RepositoryServiceImpl) repositoryService)
                .getDeployedProcessDefinition(task.getProcessDefinitionId());
        TaskDefinition taskDefinition = processDefinitionEntity.getTaskDefinitions().get(task.getTaskDefinitionKey());

        formKey = taskDefinition.getFormKey() == null ? "" : taskDefinition.getFormKey().getExpressionText();

        return formKey;
    }

    /**
     * Builds an activity timeline for one instance: unfinished activities newest-start first,
     * followed by finished ones newest-end first. Only start events, none end events, user tasks
     * and service tasks are included. Unfinished user tasks get the starter's name, candidate
     * names split into users, roles and orgs, and every resolved auditor. Finished user tasks get
     * the four audit variables that complete wrote. An unknown instance id throws.
     */
    public List<BpmActVO> getAct(String instId) {
        HistoricProcessInstance historicProcessInstance = historyService.createHistoricProcessInstanceQuery().processInstanceId(instId).singleResult();
        if (historicProcessInstance == null) {
            throw new RuntimeException("流程实例不存在！");
        }
        String defName = historicProcessInstance.getProcessDefinitionName();

        // The row is found by the engine's process definition id, which is the BpmDefinition id
        // for definitions published as non-drafts.
        BpmDefinition bpmDefinition = bpmDefinitionRepository.findFirstById(historicProcessInstance.getProcessDefinitionId());

        List<HistoricActivityInstance> unfinushedlist = historyService.createHistoricActivityInstanceQuery()
                .processInstanceId(instId)
                .unfinished()
                .orderByHistoricActivityInstanceStartTime()
                .desc().list();

        List<BpmActVO> result = new ArrayList<>();

        unfinushedlist.forEach(his -> {
            String actType = his.getActivityType();
            if ("startEvent".equals(actType) || "noneEndEvent".equals(actType) || "userTask".equals(actType) || "serviceTask".equals(actType)) {

                BpmActVO data = new BpmActVO();
                data.setDefName(defName);
                data.setActType(actType);
                data.setName(his.getActivityName());
                // The timestamp is formatted as "yyyy-MM-dd HH:mm:ss" in the JVM's default time
                // zone.
                data.setStartTime(new DateTime(his.getStartTime().getTime()).toString("yyyy-MM-dd HH:mm:ss"));
                data.setFinished(false);

                if ("userTask".equals(actType)) {
                    Task task = taskService.createTaskQuery().taskId(his.getTaskId()).singleResult();

                    List<IdentityLink> identityLinkList = taskService.getIdentityLinksForTask(his.getTaskId());

                    CandidateVO startorVO = thirdIdentityService.getStartor(bpmDefinition, historicProcessInstance.getStartUserId());
                    data.setStartorName(startorVO == null ? "" : startorVO.getName());

                    // v1 holds users, v2 roles and v3 orgs, and each is flattened into a
                    // comma-joined name string below.
                    Tuple3<List<CandidateVO>, List<CandidateVO>, List<CandidateVO>> candidateVO = thirdIdentityService.getTodoCandidate(bpmDefinition, identityLinkList, task.getAssignee());


                    List<String> userNames = candidateVO.v1.stream().map(c -> c.getName()).collect(Collectors.toList());
                    List<String> roleNames = candidateVO.v2.stream().map(c -> c.getName()).collect(Collectors.toList());
                    List<String> orgNames = candidateVO.v3.stream().map(c -> c.getName()).collect(Collectors.toList());

                    data.setTodoAuditUserNames(Joiner.on(",").join(userNames));
                    data.setTodoAuditRoleNames(Joiner.on(",").join(roleNames));
                    data.setTodoAuditOrgNames(Joiner.on(",").join(orgNames));


                    List<String> userids = Lists.newLinkedList();
                    List<String> roleOrDepts = Lists.newLinkedList();
                    // The assignee is added first, so it leads the list. An assignee link can add
                    // the same id again, and the list is not de-duplicated here.
                    if (!StringUtils.isNullOrEmpty(task.getAssignee())) {
                        userids.add(task.getAssignee());
                    }
                    // Links of type "assignee", and candidate links naming a user, count as users;
                    // the other links are roles or departments.
                    for (IdentityLink il : identityLinkList) {
                        if ("assignee".equals(il.getType()) || !StringUtils.isNullOrEmpty(il.getUserId())) {
                            userids.add(il.getUserId());
                        } else {
                            roleOrDepts.add(il.getGroupId());
                        }
                    }

                    List<CandidateVO> users = thirdIdentityService.getTaskCandidateZiy(bpmDefinition, userids, roleOrDepts);
                    List<String> allUserNames = users.stream().map(c -> c.getName()).collect(Collectors.toList());
                    data.setTodoAllAuditUserNames(Joiner.on(",").join(allUserNames));
                }

                result.add(data);
            }
        });

        List<HistoricActivityInstance> list = historyService.createHistoricActivityInstanceQuery()
                .processInstanceId(instId)
                .finished()
                .orderByHistoricActivityInstanceEndTime()
                .desc().list();

        list.forEach(his -> {
            String actType = his.getActivityType();
            if ("startEvent".equals(actType) || "noneEndEvent".equals(actType) || "userTask".equals(actType) || "serviceTask".equals(actType)) {
                BpmActVO data = new BpmActVO();
                data.setDefName(defName);
                data.setActType(actType);
                data.setName(his.getActivityName());
                data.setEndTime(new DateTime(his.getEndTime().getTime()).toString("yyyy-MM-dd HH:mm:ss"));
                data.setFinished(true);

                // Unnamed start and end events get fixed display names, while other unnamed
                // activities keep their blank name.
                if (StringUtils.isBlank(his.getActivityName()) && "startEvent".equals(actType)) {
                    data.setName("开始流程");
                } else if (StringUtils.isBlank(his.getActivityName()) && "noneEndEvent".equals(actType)) {
                    data.setName("结束流程");
                }

                if ("userTask".equals(actType)) {
                    // Querying by task id returns the task-local variables, which is where
                    // complete stored the auditor id, name, opinion and approval flag.
                    List<HistoricVariableInstance> vars = historyService.createHistoricVariableInstanceQuery().taskIdIn(his.getTaskId()).list();
                    List<BpmVarVO> varList = WtBpmHelper.getHiVariables(vars);
                    data.setAuditorId(WtBpmHelper.getVarValue(varList, "AuditorId"));
                    data.setAuditorName(WtBpmHelper.getVarValue(varList, "AuditorName"));
                    data.setApproveOpinion(WtBpmHelper.getVarValue(varList, "ApproveOpinion"));
                    data.setIsApproved(WtBpmHelper.getVarValue(varList, "IsApproved"));
                }

                result.add(data);
            }
        });

        return result;
    }


    /**
     * Merges process and task-local variables, turns the identity links into candidate user and
     * group strings, and adds the form key.
     */
    private void setRuTaskDetail(BpmTaskVO vo) {

        Map<String, Object> variables = taskService.getVariables(vo.getTaskId());
        Map<String, Object> variablesLocal = taskService.getVariablesLocal(vo.getTaskId());
        List<IdentityLink> identityLink = taskService.getIdentityLinksForTask(vo.getTaskId());

        List<BpmVarVO> vars = WtBpmHelper.getRuVariables(variables, variablesLocal);
        Tuple<String, String> userAndGroup = WtBpmHelper.getRuIdentityLinks(identityLink);

        vo.setVars(vars);
        vo.setCandidateUser(userAndGroup.v1);
        vo.setCandidateGroup(userAndGroup.v2);
        vo.setFormKey(getFormKey(vo.getTaskId()));
    }

    /**
     * History counterpart of setRuTaskDetail. It also adds the project id from the stored
     * definition row, or an empty string when there is no row.
     */
    private void setHiTaskDetail(BpmTaskVO vo) {
        List<HistoricIdentityLinkLog> identityLinkLogs = historyService.createHistoricIdentityLinkLogQuery().taskId(vo.getTaskId()).list();
        List<HistoricVariableInstance> variables = historyService.createHistoricVariableInstanceQuery().taskIdIn(vo.getTaskId()).list();

        Tuple<String, String> userAndGroup = WtBpmHelper.getHiIdentityLinks(identityLinkLogs);
        List<BpmVarVO> vars = WtBpmHelper.getHiVariables(variables);

        vo.setVars(vars);
        vo.setCandidateUser(userAndGroup.v1);
        vo.setCandidateGroup(userAndGroup.v2);
        vo.setFormKey(getFormKey(vo.getTaskId()));
        vo.setProjectId(getProjectId(vo.getDefId()));
    }

    private void setHiInstDetail(BpmInstVO vo) {
        List<HistoricVariableInstance> variables = historyService.createHistoricVariableInstanceQuery()
                .processInstanceId(vo.getInstId()).list();
        List<BpmVarVO> vars = WtBpmHelper.getHiVariables(variables);
        vo.setVars(vars);
    }

    private String getProjectId(String defId) {
        BpmDefinition bpmDefinition = bpmDefinitionRepository.findFirstById(defId);
        return bpmDefinition == null ? "" : bpmDefinition.getProjectId();
    }

    /**
     * Returns at once if the engine already holds a definition with the incoming id, which makes
     * repeated calls harmless. Otherwise it deploys the content locally and saves the row with the
     * sender's id, key and version, but with the name from the local deployment. It then rewrites
     * the engine's own ACT_RE_PROCDEF row so its id and version match the sender's, which lets the
     * existence check above succeed on a later call.
     */
    @Transactional
    public void syncBpmRepository(BpmDefinition bpm) throws SQLException {
        List list = repositoryService.createProcessDefinitionQuery().processDefinitionId(bpm.getId()).list();
        if (list != null && list.size() > 0) {
            return;
        }
        String serverDefId = bpm.getId();
        String serverDefKey = bpm.getProcessDefinitionKey();
        Integer serverDefVersion = bpm.getProcessDefinitionVersion();

        String resourceName = UUID.randomUUID().toString() + ".bpmn";
        DeploymentWithDefinitions def = repositoryService.createDeployment().name(UUID.randomUUID().toString() + ".bpmn")
                .addString(resourceName, bpm.getContent()).enableDuplicateFiltering(true).deployWithResult();
        ProcessDefinition d = def.getDeployedProcessDefinitions().get(0);
        String clentDefId = d.getId();

        // The sender's id, key and version are restored explicitly, so the saved row matches the
        // sender even though the deployment produced its own id.
        bpm.setId(serverDefId);
        bpm.setName(d.getName());
        bpm.setProcessDefinitionKey(serverDefKey);
        bpm.setProcessDefinitionVersion(serverDefVersion);

        bpmDefinitionRepository.save(bpm);

        // Align the locally deployed definition's id and version with the server's
        Map updateParam = MapBuilder.newLinkedHashMap()
                .put("serverDefId", serverDefId).put("serverDefVersion", serverDefVersion)
                .put("clentDefId", clentDefId)
                .getMap();
        // The update is keyed on the locally generated id, so it touches only the row this
        // deployment just created.
        String sql = "update ACT_RE_PROCDEF set id_=:serverDefId,version_=:serverDefVersion where id_=:clentDefId";
        jdbcTemplate.update(sql, updateParam);

    }

    /**
     * Acts only when a row with this id exists locally, and always cascades the deployment
     * deletion. No Kafka event is sent, so applying a delete does not publish it again.
     */
    @Transactional
    public void syncBpmDelete(BpmDefinition bpm) {
        BpmDefinition definition = bpmDefinitionRepository.findFirstById(bpm.getId());
        if (definition != null) {
            String defId = definition.getId();
            bpmDefinitionRepository.deleteById(defId);
            String deploymentId = repositoryService.getProcessDefinition(defId).getDeploymentId();
            if (StringUtils.isNotBlank(deploymentId)) {
                repositoryService.deleteDeployment(deploymentId, true);
            }
        }
    }

    /**
     * Table and column names are checked against SQL_IDENTIFIER and concatenated, while the key
     * and the new value are bound as parameters. For example, ("bill", "id", "42", "status",
     * "done") runs "update bill set status=:updateValue where id=:businessKey" with 42 and done
     * bound. It returns the number of rows updated.
     */
    public int updateBusinessData(String tableName, String businessKeyField, String businessKey, String updateField, String updateValue) {
        if (StringUtils.isBlank(tableName) || StringUtils.isBlank(businessKey)) {
            throw new RuntimeException("UpdateBusinessData Error:tableName or businessKey is null");
        }

        for (String identifier : new String[]{tableName, businessKeyField, updateField}) {
            if (identifier != null && !SQL_IDENTIFIER.matcher(identifier).matches()) {
                throw new RuntimeException("UpdateBusinessData Error:invalid identifier " + identifier);
            }
        }

        Map updateParam = MapBuilder.newLinkedHashMap()
                .put("businessKey", businessKey).put("updateValue", updateValue)
                .getMap();
        String sql = "update " + tableName + " set " + updateField + "=:updateValue where " + businessKeyField + "=:businessKey";
        return jdbcTemplate.update(sql, updateParam);
    }

    /**
     * When op carries a flow-task filter, the filter is cloned once per definition with that
     * definition's key and branch, and to-do tasks and finished-instance counts are fetched for
     * all clones in two batch calls. Without a filter, both counts are set to 0.
     */
    public List<BpmDefinition> findMaxVersionBpmDefinition(BpmDefOP op, boolean filterZero) {

        GetFlowTaskOP getFlowTaskOP = op.getFlowTaskOP();
        BpmInstOP instOP = new BpmInstOP();
        instOP.setFlowTaskOP(getFlowTaskOP);

        List<BpmDefinition> defs = commonDao.findMaxVersionBpmDefinition(op, op.getByAct());
        List<GetFlowTaskOP> ops = Lists.newLinkedList();
        List<Tuple<String, String>> finstIds = Lists.newLinkedList();
        for (BpmDefinition d : defs) {
            if (getFlowTaskOP != null) {

                GetFlowTaskOP tempOp = new GetFlowTaskOP();
                BeanMapper.copy(getFlowTaskOP, tempOp);
                tempOp.setProcessDefinitionKey(d.getProcessDefinitionKey());
                tempOp.setBranchId(d.getBranchId());

                ops.add(tempOp);
            }
        }
        List<BpmTaskVO> todoList = commonDao.findTodoTaskBatch(ops);
        Map<String, Object> instCount = commonDao.findFinishedInstCountBatch(ops);
        for (BpmDefinition d : defs) {
            if (getFlowTaskOP != null) {
                // The to-do count is the number of batch rows whose defActKey equals this
                // definition's engine key. For example, three rows with "B01_leave" give 3 for
                // that definition. The finished count defaults to 0 when the map has no entry for
                // the key.
                d.setTodoTaskCount(Conv.asInteger(todoList.stream().filter(c -> c.getDefActKey().equals(d.getActProcessDefinitionKey())).count(), 0));
                d.setFinishedInstCount(Conv.asInteger(instCount.get(d.getActProcessDefinitionKey()), 0));
            } else {
                d.setTodoTaskCount(0);
                d.setFinishedInstCount(0);
            }
        }

        if (filterZero) {
            // Both counts must be positive, so a definition with to-do tasks but no finished
            // instances is dropped.
            defs = defs.stream().filter(c -> c.getTodoTaskCount() > 0 && c.getFinishedInstCount() > 0).collect(Collectors.toList());
        }

        return defs;
    }

    /**
     * Sums the to-do counts over the project's definitions, matching the employee both as auditor
     * and through the role string that thirdIdentityService builds.
     */
    public Integer countTodo(String projectId, String empId) {
        BpmDefOP op = new BpmDefOP();
        op.setByAct(true);
        op.setProjectId(projectId);

        GetFlowTaskOP flowTaskOP = new GetFlowTaskOP();
        op.setFlowTaskOP(flowTaskOP);

        flowTaskOP.setAuditorId(empId);
        flowTaskOP.setAuditRoleId(thirdIdentityService.getUserBpmRoleListStr(empId));
        List<BpmDefinition> defs = findMaxVersionBpmDefinition(op, false);
        int sum = defs.stream().mapToInt(BpmDefinition::getTodoTaskCount).sum();

        return sum;
    }

    /**
     * Only runtime tasks are found here, so a completed or unknown task id throws.
     */
    public String getInstIdByTaskId(String taskId){
        Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
        if(task == null){
            throw new RuntimeException("任务不存在或已完成！taskId="+taskId);
        }
        return task.getProcessInstanceId();
    }

    /**
     * True whenever no runtime instance exists, which includes ids that never existed.
     */
    public boolean isProcessInstanceFinished(String instId){
        ProcessInstance pi = runtimeService.createProcessInstanceQuery().processInstanceId(instId).singleResult();
        return pi == null;
    }

    /**
     * The current-step label depends on state: approved rows show the end-of-process label and
     * rejected rows show the submitter label. In-review rows have their task ids collected. Those
     * tasks, their definitions and their identity links are loaded in three bulk queries, and each
     * task's resolved auditors and name are written onto the request row that points to it.
     */
    public List<MyRequestVO> getMyRequest(MyRequestOP op) {
        List<MyRequestVO> list = commonDao.findMyRequest(op);
        List<String> currTaskIds = new ArrayList<>();
        list.forEach(c->{
            if("已审核".equals(c.getState())){
                c.setCurrTaskName("流程结束");
            }else if("驳回".equals(c.getState())){
                c.setCurrTaskName("提交人");
            }else if("审核中".equals(c.getState())){
                if(StringUtils.isNotBlank(c.getCurrTaskId())){
                    currTaskIds.add(c.getCurrTaskId());
                }
            }
        });

        List<BpmTaskVO> tasks = commonDao.findTodoTaskByIds(currTaskIds);
        Set<String> defIds = tasks.stream().map(c -> c.getDefId()).collect(Collectors.toSet());

        List<BpmDefinition> defs = bpmDefinitionRepository.findAllByIdIn(new ArrayList<>(defIds));

        List<IdentityLinkVO> identityLinkList = commonDao.findRuIdentityLinkByTaskIds(currTaskIds);

        tasks.forEach(c->{
            BpmDefinition bpmDefinition = defs.stream().filter(a -> a.getId().equals(c.getDefId()))
                    .findFirst().orElse(null);
            String assignee = c.getAssignee();
            List<IdentityLinkVO> identityLinks = identityLinkList.stream().filter(a -> a.getTaskId().equals(c.getTaskId()))
                    .collect(Collectors.toList());
            List<CandidateVO> allUsers = getTodoUsers(bpmDefinition, assignee, identityLinks);
            List<String> allUserNames = allUsers.stream().map(a -> a.getName()).collect(Collectors.toList());

            // Only the first in-review row whose current task id equals this task's id is updated.
            MyRequestVO myRequestVO = list.stream().filter(a -> "审核中".equals(a.getState())&&StringUtils.isNotBlank(a.getCurrTaskId())&&a.getCurrTaskId().equals(c.getTaskId())).findFirst().orElse(null);
            if(myRequestVO != null){
                myRequestVO.setCurrTaskName(c.getTaskName());
                myRequestVO.setCurrAuditor(String.join(",",allUserNames));
            }
        });

        return list;
    }

    public Long getMyRequestCount(MyRequestOP op) {
        return commonDao.findMyRequestCount(op);
    }

    /**
     * Same state and current-auditor handling as getMyRequest, plus selected historic variables
     * attached to each instance.
     */
    public List<ProcInstQueryVO> getProcInst(ProcInstQueryOP op){
        List<ProcInstQueryVO> list = commonDao.findProcInst(op);

        List<String> currTaskIds = new ArrayList<>();
        list.forEach(c->{
            if("已审核".equals(c.getState())){
                c.setCurrTaskName("流程结束");
            }else if("驳回".equals(c.getState())){
                c.setCurrTaskName("提交人");
            }else if("审核中".equals(c.getState())){
                if(StringUtils.isNotBlank(c.getCurrTaskId())){
                    currTaskIds.add(c.getCurrTaskId());
                }
            }
        });

        List<BpmTaskVO> tasks = commonDao.findTodoTaskByIds(currTaskIds);
        Set<String> defIds = tasks.stream().map(c -> c.getDefId()).collect(Collectors.toSet());

        List<BpmDefinition> defs = bpmDefinitionRepository.findAllByIdIn(new ArrayList<>(defIds));

        List<IdentityLinkVO> identityLinkList = commonDao.findRuIdentityLinkByTaskIds(currTaskIds);

        tasks.forEach(c->{
            BpmDefinition bpmDefinition = defs.stream().filter(a -> a.getId().equals(c.getDefId()))
                    .findFirst().orElse(null);
            String assignee = c.getAssignee();
            List<IdentityLinkVO> identityLinks = identityLinkList.stream().filter(a -> a.getTaskId().equals(c.getTaskId()))
                    .collect(Collectors.toList());
            List<CandidateVO> allUsers = getTodoUsers(bpmDefinition, assignee, identityLinks);
            List<String> allUserNames = allUsers.stream().map(a -> a.getName()).collect(Collectors.toList());

            ProcInstQueryVO vo1 = list.stream().filter(a -> "审核中".equals(a.getState())&&StringUtils.isNotBlank(a.getCurrTaskId())&&a.getCurrTaskId().equals(c.getTaskId())).findFirst().orElse(null);
            if(vo1 != null){
                vo1.setCurrTaskName(c.getTaskName());
                vo1.setCurrAuditor(String.join(",",allUserNames));
            }
        });

        // Only these variable names are loaded, which keeps the single history query small.
        String[] queryNames = new String[]{
                "attachGuid","calculationBillId","calculationNo","counterSignatureType","cooperateScopeChange","manageAttachGuid",
                "cashAttachGuid", "loanAttachGuid", "profitAttachGuid", "policyAttachGuid", "bondAttachGuid"
        };

        if(!list.isEmpty()){
            String[] instIds = list.stream().map(c -> c.getInstId()).toArray(String[]::new);
            List<Map<String, Object>> variables = commonDao.findHiVar(instIds, queryNames);

            // When no variables are found at all, vars is left unset rather than being set to
            // empty lists.
            if(!variables.isEmpty()){
                for (ProcInstQueryVO vo : list) {
                    List<Map<String, Object>> varGlobal = variables.stream().filter(c -> c.get("proc_inst_id_").equals(vo.getInstId())).collect(Collectors.toList());
                    List<BpmVarVO> vars = WtBpmHelper.getHiVariablesMap(varGlobal);
                    vo.setVars(vars);
                }
            }
        }

        return list;
    }

    public Long getProcInstCount(ProcInstQueryOP op) {
        return commonDao.findProcInstCount(op);
    }

    public List<MyProcDefVO> getMyProcDef(MyProcDefOP op) {
        return commonDao.findMyProcDef(op);
    }

    /**
     * The assignee and any "assignee" links count as users, and "candidate" links count as users
     * when they name one and as groups otherwise. Every other link type counts as a role or
     * department. Unlike the inline loop in getAct, a user id on a link of another type is ignored
     * here. When nothing is collected, an empty list is returned without calling
     * thirdIdentityService.
     */
    public List<CandidateVO> getTodoUsers(BpmDefinition bpmDefinition,String assignee,List<IdentityLinkVO> identityLinkList){
        List<String> userids = Lists.newLinkedList();
        List<String> roleOrDepts = Lists.newLinkedList();
        if (!StringUtils.isNullOrEmpty(assignee)) {
            userids.add(assignee);
        }
        for (IdentityLinkVO il : identityLinkList) {
            if("assignee".equals(il.getType())){
                userids.add(il.getUserId());
            }else if("candidate".equals(il.getType())){
                if(!StringUtils.isNullOrEmpty(il.getUserId())){
                    userids.add(il.getUserId());
                }else {
                    roleOrDepts.add(il.getGroupId());
                }
            }else {
                roleOrDepts.add(il.getGroupId());
            }
        }

        if(userids.size()==0&&roleOrDepts.size()==0){
            return new ArrayList<>();
        }

        List<CandidateVO> users = thirdIdentityService.getTaskCandidateZiy(bpmDefinition, userids, roleOrDepts);
        return users;
    }

    /**
     * Rows are looked up by the plain XML key, so branch variants are included. A branch id
     * narrows them to that branch and throws if none match. From the first element of the helper's
     * result, the engine key is used, or the plain key when the row has none. For example, branch
     * "B01" with a row "B01_leave" resolves to "B01_leave".
     */
    private String getStartKey(String flowId, String branchId) {
        String actProcessDefinitionKey;

        List<BpmDefinition> definitions = bpmDefinitionRepository.findAllByProcessDefinitionKey(flowId);
        if (definitions.size() > 0) {

            BpmDefinition maxVersionDef = null;
            if (StringUtils.isBlank(branchId)) {
                maxVersionDef = WtBpmHelper.getMaxVersionBpmDefinitionList(definitions).get(0);
            } else {
                List<BpmDefinition> branchDefs = definitions.stream().filter(c -> branchId.equals(c.getBranchId())).collect(Collectors.toList());
                if (branchDefs.size() == 0) {
                    throw new RuntimeException("分公司流程未找到！");
                }
                maxVersionDef = WtBpmHelper.getMaxVersionBpmDefinitionList(branchDefs).get(0);
            }

            String key = maxVersionDef.getActProcessDefinitionKey() != null ? maxVersionDef.getActProcessDefinitionKey() : maxVersionDef.getProcessDefinitionKey();
            actProcessDefinitionKey = key;
        } else {
            throw new RuntimeException("流程未找到！");
        }
        return actProcessDefinitionKey;
    }

    /**
     * Groups historic variables by instance into name-to-value maps, then files each instance
     * under its "tableName" variable and the string form of its "pk" variable. Instances missing
     * either are dropped, and for a repeated table and pk only the first instance in id order is
     * kept. For example, an instance with tableName "bill" and pk 42 ends up at
     * result["bill"]["42"].
     */
    public Map restoreData(String[] procIds) {
        Map<String, Map> temp = Maps.newLinkedHashMap();
        List<HistoricVariableInstance> list = Lists.newLinkedList();
        int maxResults = 500;
        // Read the historic variables page by page
        for (int i = 0; i < 11; ++i) {
            // Page i covers rows 500*i to 500*i+499, so eleven pages read at most 5500 variables.
            // Every page is queried, even after an empty one.
            List<HistoricVariableInstance> ll = historyService.createHistoricVariableInstanceQuery().processInstanceIdIn(procIds).orderByProcessInstanceId().asc().listPage(maxResults * i, maxResults);
            if (ll.size() > 0) {
                list.addAll(ll);
            }
        }
        list = list.stream().distinct().collect(Collectors.toList());
        for (HistoricVariableInstance l : list) {
            if (!temp.containsKey(l.getProcessInstanceId())) {
                temp.put(l.getProcessInstanceId(), Maps.newLinkedHashMap());
            }
            // If an instance has two variables with the same name, the later one in query order
            // overwrites the earlier.
            temp.get(l.getProcessInstanceId()).put(l.getName(), l.getValue());
        }

        Map<String, Map<String, Map>> ret = Maps.newLinkedHashMap();
        for (String l : temp.keySet()) {
            if (temp.get(l).containsKey("tableName")) {
                String tableName = temp.get(l).get("tableName").toString();
                if (!ret.containsKey(tableName)) {
                    ret.put(tableName, Maps.newLinkedHashMap());
                }
                Object pk = temp.get(l).get("pk");
                if (pk != null && !ret.get(tableName).containsKey(pk.toString())) {
                    ret.get(tableName).put(pk.toString(), temp.get(l));
                }
            }
        }
        return ret;
    }

}
