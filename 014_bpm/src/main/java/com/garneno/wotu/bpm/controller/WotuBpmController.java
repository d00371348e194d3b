/*
 * Serves the REST endpoints under /api for process definitions, deployments, starting instances,
 * completing tasks and querying tasks, instances and history. Most handlers check their input and
 * then pass it straight to WtBpmService. Definition searches, counts and category grouping go
 * directly to BpmDefinitionRepository. Redeploying a file from disk and downloading the latest
 * BPMN XML use the Camunda RepositoryService directly. The controller holds only injected beans
 * and no state of its own, so calls need no particular order.
 */
package com.garneno.wotu.bpm.controller;

import com.jcabi.xml.XMLDocument;
import com.garneno.wotu.FileUtilExt;
import com.garneno.wotu.MapBuilder;
import com.garneno.wotu.StringUtils;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.bpm.entity.BpmDefinition;
import com.garneno.wotu.bpm.op.BatchCompleteOP;
import com.garneno.wotu.bpm.op.BpmDefOP;
import com.garneno.wotu.bpm.op.BpmInstOP;
import com.garneno.wotu.bpm.op.GetFlowTaskOP;
import com.garneno.wotu.bpm.op.MyProcDefOP;
import com.garneno.wotu.bpm.op.MyRequestOP;
import com.garneno.wotu.bpm.op.ProcInstQueryOP;
import com.garneno.wotu.bpm.repository.BpmDefinitionRepository;
import com.garneno.wotu.bpm.service.WtBpmHelper;
import com.garneno.wotu.bpm.service.WtBpmMsgService;
import com.garneno.wotu.bpm.service.WtBpmService;
import com.garneno.wotu.bpm.vo.MyProcDefVO;
import com.garneno.wotu.bpm.vo.MyRequestVO;
import com.garneno.wotu.bpm.vo.ProcInstQueryVO;
import com.garneno.wotu.data.jpa.filter.SearchTerm;
import com.garneno.wotu.mvc.Model;
import com.garneno.wotu.mvc.ModelOps;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.Parameters;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.validation.Valid;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.camunda.bpm.engine.RepositoryService;
import org.camunda.bpm.engine.repository.ProcessDefinition;
import org.camunda.bpm.model.bpmn.BpmnModelInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.data.domain.Page;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/api")
@Tag(name = "bpm控制器", description = "bpm api接口")
public class WotuBpmController {
	/**
	 * Used directly only by bpmReload and bpmDownload; every other engine access goes through
	 * WtBpmService.
	 */
	@Autowired
	private RepositoryService repositoryService;
	@Autowired
	private WtBpmService wtBpmService;
	@Autowired
    private BpmDefinitionRepository bpmDefinitionRepository;

	@Operation(description = "bpm定义高级搜索(eip)")
	@PostMapping("/bpmdefinition/filterBy")
	public Page<BpmDefinition> definitionFilterBy(@RequestBody SearchTerm term) {
		// Returns the repository page unchanged, unlike /bpm/def/filterBy, which replaces the page
		// content with a reduced list.
		return bpmDefinitionRepository.filterBy(term);
	}
	
	@Operation(description = "bpm定义高级搜索")
	@PostMapping("/bpm/def/filterBy")
	public Object ResourceFilterBy(@RequestBody SearchTerm term) {
		// The repository page is searched first, so the helper only sees the rows of this one page
		// and not the whole match set.
		Page<BpmDefinition> page = bpmDefinitionRepository.filterBy(term);
		List<BpmDefinition> list = WtBpmHelper.getMaxVersionBpmDefinitionList(page.getContent());
		// The page is converted to a map so that individual keys can be overwritten while the
		// other keys entityToMap produced stay as they are.
		Map<String, Object> result = YvanUtil.entityToMap(page);
		result.put("content", list);
		// All three counts are reset to the reduced list's size: if the page held 10 rows and the
		// helper returned 4, totalElements, size and numberOfElements all become 4, which
		// describes this page only.
		result.put("totalElements", list.size());
		result.put("size", list.size());
		result.put("numberOfElements", list.size());
		return result;
	}
	
	@Operation(description = "获取bpm模板")
	@PostMapping("/bpm/def/getBpmModel")
	public Object getBpmModel(@RequestBody SearchTerm term) {
		Page<BpmDefinition> page = bpmDefinitionRepository.filterBy(term);
		// Same shape as ResourceFilterBy, but the content is reduced by
		// getLatestCreatTimeBpmDefinitionList instead.
		List<BpmDefinition> list = WtBpmHelper.getLatestCreatTimeBpmDefinitionList(page.getContent());
		Map<String, Object> result = YvanUtil.entityToMap(page);
		result.put("content", list);
		result.put("totalElements", list.size());
		result.put("size", list.size());
		result.put("numberOfElements", list.size());
		return result;
	}
	
	@Operation(description = "bpm定义搜索")
	@PostMapping("/bpm/definition/search")
	public List<BpmDefinition> searchDefinition(@RequestBody BpmDefOP op) {
		return wtBpmService.findMaxVersionBpmDefinition(op, false);
	}
	
	@Operation(description = "bpm def count")
	@GetMapping("/bpm/def/countAll")
	public Integer countDefAll() {
		// The count is the number of rows the grouped query returns, one per group, not the sum of
		// rows inside the groups.
		List<Map> list = bpmDefinitionRepository.findAllByProcessDefinitionKeyGroupBy();
		return list.size();
	}
	
	@Operation(description = "查询流程待办数量")
	@GetMapping("/bpm/countTodo")
	public ModelOps countTodo(@RequestParam("projectId") String projectId, @RequestParam("empId") String empId) {
		Integer count = wtBpmService.countTodo(projectId, empId);
		// The cast is needed because setData is not declared to return ModelOps, while this
		// method's signature does.
		return (ModelOps) ModelOps.newSuccess().setData(count);
	}

	@Operation(description = "bpmCategoryGroupBy")
	@GetMapping("/bpm/bpmCategoryGroupBy")
	public Object bpmCategoryGroupBy(@RequestParam(name = "bpmType", required = false) String bpmType) {
		// bpmType is optional; when the query parameter is absent, null is passed to the
		// repository.
		return bpmDefinitionRepository.findAllByCategoryGroupBy(bpmType);
	}
	
	@Operation(description = "bpm文件重新部署")
	@GetMapping("/bpm_reload")
	public Boolean bpmReload(@RequestParam(name = "name") String name) {
		// The base is ./bpm resolved against the process working directory and normalized, so the
		// prefix check below compares two absolute, normalized paths.
		Path base = Paths.get("./bpm").toAbsolutePath().normalize();
		// The name gets a .bpmn suffix and is normalized, so any "..", "." or absolute part is
		// already folded in before the check.
		Path target = base.resolve(name + ".bpmn").normalize();
		// This rejects names that leave the base directory. For example, "../x" becomes a sibling
		// of bpm and fails here, while "sub/a" stays under bpm and passes. Path.startsWith
		// compares whole name elements, so a sibling such as bpm2 does not count as inside bpm.
		if (!target.startsWith(base)) {
			throw new RuntimeException("name不合法！");
		}
		File f = target.toFile();
		// The file name serves as both the deployment name and the resource name, and the content
		// is added as a string.
		repositoryService.createDeployment()
                .name(f.getName())
                .addString(f.getName(), FileUtilExt.readContent(f))
                .enableDuplicateFiltering(true)
                .deployWithResult();
		// The method returns true whenever deployWithResult returns without throwing; it gives no
		// sign of whether the duplicate filter skipped the deployment.
		return true;
	}

    @Operation(description = "bpm定义发布")
    @PostMapping("/bpm/publish")
    public BpmDefinition publish(@Valid @RequestBody BpmDefinition bpm) {
        // @Valid runs bean validation on the body before the service is called, so a failed
        // constraint ends the request with an error instead of reaching publish.
        return wtBpmService.publish(bpm);
    }

    @Operation(description = "bpm定义批量删除ByKey")
    @DeleteMapping("/bpm/deleteDefinitionsByKey")
    public void deleteDefinitionsByKey(@RequestParam("processDefinitionKey") String processDefinitionKey,@RequestParam("cascade")boolean cascade) {
        wtBpmService.deleteDefinitionsByKey(processDefinitionKey,cascade);
    }

    @Operation(description = "bpm定义删除")
    @DeleteMapping("/bpm/deleteDefinition")
    public void deleteDefinition(String defId,boolean cascade) {
        wtBpmService.deleteDefinition(defId,cascade);
    }
    
    @Operation(description = "bpm定义批量删除")
    @DeleteMapping("/bpm/deleteDefinitions")
    public void deleteDefinitions(@RequestParam("defIds") List<String> defIds,@RequestParam("cascade")boolean cascade) {
        wtBpmService.deleteDefinitions(defIds,cascade);
    }

    @Operation(description = "bpm草稿删除")
    @DeleteMapping("/bpm/deleteDraftDefinition")
    public void deleteDraftDefinition(String defId,boolean cascade) {
        wtBpmService.deleteDraftDefinition(defId,cascade);
    }
    
	@Operation(description = "bpm定义下载")
	@GetMapping("/bpm/download")
	@ResponseBody
    public ResponseEntity<Resource> bpmDownload(@RequestParam(name = "key") String key) {
		// Only the highest deployed version of the key is fetched, and singleResult gives null
		// when no definition has that key.
		ProcessDefinition def = repositoryService.createProcessDefinitionQuery().processDefinitionKey(key).latestVersion().singleResult();
		if (def == null) {
			// An unknown key answers 404 with an empty body instead of throwing.
			return ResponseEntity.notFound().build();
		}
		BpmnModelInstance model = repositoryService.getBpmnModelInstance(def.getId());
		// The model's DOM is serialized to XML text with jcabi XMLDocument before it is turned
		// into bytes.
		String xml = new XMLDocument(model.getDocument().getDomSource()).toString();
		// getBytes() uses the platform default charset, so the byte count, not the character
		// count, drives the Content-Length below.
		ByteArrayResource resource = new ByteArrayResource(xml.getBytes());
		HttpHeaders headers = new HttpHeaders();
		headers.add("Content-Transfer-Encoding", "binary");
		// The download file name comes from the definition key; for key "leave" the client saves
		// leave.bpmn.
		headers.add(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\""+def.getKey()+".bpmn\"");
		return ResponseEntity.ok()
				.headers(headers)
				.contentLength(resource.contentLength())
				.contentType(MediaType.APPLICATION_OCTET_STREAM)
				.body(resource);
	}
	
	@Operation(description = "bpm根据key启动")
	@PostMapping("/bpm/startWithKey")
	@io.swagger.v3.oas.annotations.parameters.RequestBody(description = "变量")
	@Parameters({
        @Parameter(name = "flowId", description = "流程id", schema = @Schema(implementation = String.class)),
        @Parameter(name = "businessKey", description = "业务主键", schema = @Schema(implementation = String.class))
    })
	public Model start(String flowId,String businessKey,@RequestBody Map<String, Object> vals) {
		return Model.newSuccess(wtBpmService.start(flowId, businessKey, vals));
	}

	@Operation(description = "bpm根据key和startor启动")
	@PostMapping("/bpm/startWithKeyAndStartor")
	@io.swagger.v3.oas.annotations.parameters.RequestBody(description = "变量")
	@Parameters({
        @Parameter(name = "flowId", description = "流程id", schema = @Schema(implementation = String.class)),
        @Parameter(name = "businessKey", description = "业务主键", schema = @Schema(implementation = String.class)),
        @Parameter(name = "startor", description = "单据发起人", schema = @Schema(implementation = String.class))
    })
	public Model start(String flowId,String businessKey,String startor,@RequestBody Map<String, Object> vals) {
		// startor is passed on to the service between businessKey and the variables.
		return Model.newSuccess(wtBpmService.start(flowId, businessKey, startor, vals));
	}

	@Operation(description = "bpm根据key、startor、branchId启动")
	@PostMapping("/bpm/startWithKeyAndStartorAndBranchId")
	@io.swagger.v3.oas.annotations.parameters.RequestBody(description = "变量")
	public Model start(String flowId,String businessKey,String startor, String branchId, @RequestBody Map<String, Object> vals) {
		return Model.newSuccess(wtBpmService.startWithKeyAndStartorAndBranchId(flowId, businessKey, startor, branchId, vals));
	}

	@Operation(description = "bpm根据key启动")
	@PostMapping("/bpm/start")
	public Model start(String flowId,@RequestBody Map<String, Object> vals) {
		// This is the shortest form, with no business key, only flowId and the variables.
		return Model.newSuccess(wtBpmService.start(flowId, vals));
	}

	@Operation(description = "bpm审核完成")
	@PostMapping("/bpm/complete")
	public void complete(String taskId,@RequestBody Map<String, Object> vals) {
		// Unlike completeTask, this returns nothing, so the caller cannot tell whether the
		// instance ended.
		wtBpmService.complete(taskId, vals);
	}
	
	@Operation(description = "bpm审核完成")
    @PostMapping("/bpm/completeTask")
    public Model completeTask(String taskId,@RequestBody Map<String, Object> vals) {
		Boolean isProcessInstanceFinished = wtBpmService.completeAndReturnFinishedStatus(taskId, vals);
		// The single flag is wrapped in a map, so the client receives
		// {"isProcessInstanceFinished": ...} inside the Model envelope.
		return Model.newSuccess(MapBuilder.newLinkedHashMap().put("isProcessInstanceFinished", isProcessInstanceFinished).getMap());
    }

    @Operation(description = "bpm审核批量完成,异步处理")
    @PostMapping("/bpm/completeBatch")
    public void completeBatch(@RequestBody BatchCompleteOP op) {
         // Task ids and variables both come from one body object; the endpoint returns nothing to
         // the caller.
         wtBpmService.completeBatch(op.getTaskIds(),op.getVals());
    }

	@Operation(description = "bpm实例删除")
	@PostMapping("/bpm/inst/delete")
	public void delete(String id,String reason) {
		// id and reason are optional request parameters and go to the service unchecked.
		wtBpmService.delete(id, reason);
	}
	
    @Operation(description = "bpm历史实例删除")
    @PostMapping("/bpm/inst/deleteHis")
    public void deleteHis(String id) {
            // Only the id is passed; no reason is taken, unlike /bpm/inst/delete.
            wtBpmService.deleteHis(id);
    }

    @Operation(description = "查询流程定义")
    @PostMapping("/bpm/getAllProcDef")
    public Object getAllProcDef(@Valid @RequestBody BpmDefOP op){
        // @Valid checks the body before the service is called.
        return wtBpmService.getProcDef(op);
    }

    @Operation(description = "查询待办任务")
    @PostMapping("/bpm/getAllTodoTask")
    public Object getAllTodoTask(@Valid @RequestBody GetFlowTaskOP op){
        return wtBpmService.getTodoTask(op);
    }

    @Operation(description = "查询待办任务数量")
    @PostMapping("/bpm/getAllTodoTaskCount")
    public Integer getAllTodoTaskCount(@Valid @RequestBody GetFlowTaskOP op){
        // This uses the same GetFlowTaskOP as getAllTodoTask, so a client can take the count and
        // the list with one filter object.
        return wtBpmService.getTodoTaskCount(op);
    }

    @Operation(description = "查询已完成任务")
    @PostMapping("/bpm/getAllFinishedTask")
    public Object getAllFinishedTask(@Valid @RequestBody GetFlowTaskOP op){
        return wtBpmService.getFinishedTask(op);
    }

    @Operation(description = "查询已驳回(自己驳回的)任务")
    @PostMapping("/bpm/getAllReturnTask")
    public Object getAllReturnTask(@Valid @RequestBody GetFlowTaskOP op){
        return wtBpmService.getAllReturnTask(op);
    }

    @Operation(description = "获取已完结的实例")
    @GetMapping("/bpm/getFinishedInst")
    public Object getFinishedInst(String processDefinitionKey){
        // A blank or missing key fails fast with a RuntimeException, and the service is never
        // called.
        if(StringUtils.isBlank(processDefinitionKey)) {
            throw new RuntimeException("processDefinitionKey不能为空！");
        }
        return wtBpmService.getFinishedInst(processDefinitionKey);
    }

    @Operation(description = "获取已完结的实例(分页)")
    @PostMapping("/bpm/getPageFinishedInst")
    public Object getPageFinishedInst(@RequestBody BpmInstOP op){
        // The null check on op comes first and the || short-circuits, so getPage and getPageSize
        // are never called on null.
        if(op==null || op.getPage() == null || op.getPageSize() == null) {
            throw new RuntimeException("分页参数缺失！");
        }
        return wtBpmService.getPageFinishedInst(op);
    }

    @Operation(description = "获取所有实例")
    @PostMapping("/bpm/getAllInst")
    public Object getAllInst(){
        return wtBpmService.getAllInst();
    }

    @Operation(description = "查询任务")
    @GetMapping("/bpm/getTask")
    public Object getTask(String taskId){
        // This guard appears the same way in getTask, getInstFirstTodoTask, getFormKey and getAct:
        // blank input throws before any service call.
        if(StringUtils.isBlank(taskId)) {
            throw new RuntimeException("taskId不能为空！");
        }
        return wtBpmService.getTask(taskId);
    }

    @Operation(description = "根据实例ID查询第一个待办任务")
    @GetMapping("/bpm/getInstFirstTodoTask")
    public Object getInstFirstTodoTask(String instId){
        if(StringUtils.isBlank(instId)) {
            throw new RuntimeException("instId不能为空！");
        }
        return wtBpmService.getInstFirstTodoTask(instId);
    }
    
    @Operation(description = "查询formKey")
    @GetMapping("/bpm/getFormKey")
    public Object getFormKey(String taskId){
        if(StringUtils.isBlank(taskId)) {
            throw new RuntimeException("taskId不能为空！");
        }
        return wtBpmService.getFormKey(taskId);
    }
    
    @Operation(description = "查询历史流转")
    @GetMapping("/bpm/getAct")
    public Object getAct(String instId){
    	if(StringUtils.isBlank(instId)) {
            throw new RuntimeException("instId不能为空！");
        }
        return wtBpmService.getAct(instId);
    }

    /**
     * This field is injected mid-class and used only by testTodoTaskNotify.
     */
    @Autowired
    WtBpmMsgService wtBpmMsgService;
    
    @Operation(description = "测试流程审核超过24h(工作日)，发送i9消息提醒")
    @PostMapping("/bpm/testTodoTaskNotify")
    public void testTodoTaskNotify(@RequestBody GetFlowTaskOP op){
    	// The same GetFlowTaskOP type used by the task queries is handed to the message service.
    	wtBpmMsgService.todoTaskNotify(op);
    }

    @Operation(description = "查询我请求的流程")
    @PostMapping("/bpm/getMyRequest")
    public Object getMyRequest(@RequestBody MyRequestOP op){
        // The null check on op comes first, so op.getStartUserId() is only read when a body
        // exists.
        if(op==null || StringUtils.isBlank(op.getStartUserId())) {
            throw new RuntimeException("startUserId不能为空！");
        }
        // The page data and the total count come from two separate service calls with the same op,
        // so the total does not depend on the page size.
        List<MyRequestVO> data = wtBpmService.getMyRequest(op);
        Long count =  wtBpmService.getMyRequestCount(op);
        // The LinkedHashMap keeps the key order total, pageNo, pageSize, data, and pageNo and
        // pageSize are copied back from the request.
        return MapBuilder.newLinkedHashMap().put("total",count).put("pageNo",op.getPageNo()).put("pageSize",op.getPageSize()).put("data",data).getMap();
    }
    
    @Operation(description = "流程综合查询")
    @PostMapping("/bpm/getProcInst")
    public Object getProcInst(@RequestBody ProcInstQueryOP op){
    	List<ProcInstQueryVO> data = wtBpmService.getProcInst(op);
    	Long count =  wtBpmService.getProcInstCount(op);
        // This builds the same four-key response as getMyRequest from its own data and count
        // calls.
        return MapBuilder.newLinkedHashMap().put("total",count).put("pageNo",op.getPageNo()).put("pageSize",op.getPageSize()).put("data",data).getMap();
    }


    @Operation(description = "查询我提交的流程")
    @PostMapping("/bpm/getMyProcDef")
    public Object getMyProcDef(@RequestBody MyProcDefOP op){
        if(op==null || StringUtils.isBlank(op.getStartUserId())) {
            throw new RuntimeException("startUserId不能为空！");
        }
        List<MyProcDefVO> data = wtBpmService.getMyProcDef(op);
        // Here total is the size of the returned list, not a separate count query, so it always
        // equals data.length.
        return MapBuilder.newLinkedHashMap().put("total",data.size()).put("data",data).getMap();
    }

    @Operation(description = "根据历史还原数据")
    @PostMapping("/bpm/restoreData")
    public Map restoreData(@RequestBody String[] procIds){
        // The process ids are read as a JSON string array in the body, and the service's map is
        // returned unchanged.
        return wtBpmService.restoreData(procIds);
    }
}
