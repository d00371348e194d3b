/*
 * Reads and updates process-engine tables (ACT_RU_*, ACT_HI_*, act_re_procdef) for the BPM service
 * layer. Most queries put the request object into a map under "op", render a SqlTemplate text with
 * VelocityUtils, and run the result through Dao with the MySQL dialect. The count methods wrap
 * that same rendered SQL in select count(*), so a list and its count stay consistent.
 * Caller-supplied id and name lists are bound as parameters through inParams and placeholders. The
 * comma-separated filters of the process-instance query are instead inlined as literals escaped by
 * quote. Every query goes through getDataSource, so all of them hit the same database.
 */
package com.garneno.wotu.bpm.service;

import com.alibaba.druid.pool.DruidDataSource;
import com.baomidou.dynamic.datasource.DynamicRoutingDataSource;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garneno.wotu.Conv;
import com.garneno.wotu.ReflectUtil;
import com.garneno.wotu.StringUtils;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.bpm.entity.BpmDefinition;
import com.garneno.wotu.bpm.op.BpmDefOP;
import com.garneno.wotu.bpm.op.BpmInstOP;
import com.garneno.wotu.bpm.op.GetFlowTaskOP;
import com.garneno.wotu.bpm.op.MyProcDefOP;
import com.garneno.wotu.bpm.op.MyRequestOP;
import com.garneno.wotu.bpm.op.ProcInstQueryOP;
import com.garneno.wotu.bpm.utils.SqlTemplate;
import com.garneno.wotu.bpm.utils.VelocityUtils;
import com.garneno.wotu.bpm.vo.BpmDefVO;
import com.garneno.wotu.bpm.vo.BpmInstVO;
import com.garneno.wotu.bpm.vo.BpmTaskVO;
import com.garneno.wotu.bpm.vo.IdentityLinkVO;
import com.garneno.wotu.bpm.vo.MyProcDefVO;
import com.garneno.wotu.bpm.vo.MyRequestVO;
import com.garneno.wotu.bpm.vo.ProcInstQueryVO;
import com.garneno.wotu.jdbc.Dao;
import com.garneno.wotu.jdbc.DbTypeEnum;

import io.micrometer.core.annotation.Timed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.sql.CommonDataSource;
import javax.sql.DataSource;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class WtBpmCommonDao {
  /**
   * Comma-separated task names to hide from to-do lists; it defaults to null when the property is
   * absent. The single-query methods hand it to the template unparsed, while findTodoTaskBatch
   * splits it and filters in memory.
   */
  @Value("${wotu.bpm.todo.exclude:#{null}}")
  String todoTaskExclude;

  @Autowired
  DataSource dataSource;
  /**
   * This field stays null when no bean named camundaBpmDataSource exists, because injection is
   * optional; getDataSource then falls back to the default DataSource above.
   */
  @Autowired(required = false)
  @Qualifier("camundaBpmDataSource")
  protected DataSource camundaDataSource;

  /**
   * Rows come back as maps, are converted one by one to BpmDefinition, and are then reduced by a
   * WtBpmHelper method; byAct chooses which helper does the reduction.
   */
  @Timed("bpmService")
  public List<BpmDefinition> findMaxVersionBpmDefinition(final BpmDefOP op, boolean byAct) {
    Map map = new HashMap<>();
    map.put("op", op);
    String sql = VelocityUtils.generate(SqlTemplate.maxVersionBpmDefinition_sql, map);
    List list = Dao.findMapList(DbTypeEnum.MYSQL, getDataSource(), sql, null);

    List<BpmDefinition> defs = YvanUtil.map(list, new Function<Map, BpmDefinition>(){
      @Override
      public BpmDefinition apply(Map map) {
        // Wrapping each row makes the helper's column lookups independent of the letter case the
        // driver uses for column labels.
        CaseInsensitiveMap caseInsensitiveMap = new CaseInsensitiveMap(map);
        return WtBpmHelper.daoMapToBpmDefinition(caseInsensitiveMap);
      }
    });

    if (byAct) {
      return WtBpmHelper.getMaxVersionActBpmDefinitionList(defs);
    }

    return WtBpmHelper.getMaxVersionBpmDefinitionList(defs);
  }


  /**
   * Renders the bpmDefinition template from op and maps each row straight to BpmDefVO, with no
   * version reduction.
   */
  public List<BpmDefVO> findProcDef(final BpmDefOP op) {
    Map map = new HashMap<>();
    map.put("op", op);
    String sql = VelocityUtils.generate(SqlTemplate.bpmDefinition_sql, map);
    return Dao.findList(DbTypeEnum.MYSQL, getDataSource(), sql, null, BpmDefVO.class);
  }

  /**
   * 获取待办列表
   *
   * @param op
   * @return
   */
  public List<BpmTaskVO> findTodoTask(final GetFlowTaskOP op) {
    Map map = new HashMap<>();
    map.put("op", op);
    // The raw, possibly null, exclude setting is passed as is, so any exclusion here happens
    // inside the SQL template rather than in Java.
    map.put("todoTaskExclude", todoTaskExclude);
    String sql = VelocityUtils.generate(SqlTemplate.todoTask_sql, map);
    List<BpmTaskVO> list = Dao.findList(DbTypeEnum.MYSQL, getDataSource(), sql, null, BpmTaskVO.class);

    return list;
  }
  
  
  /**
   * 获取待办数量
   *
   * @param op
   * @return
   */
  public Integer findTodoTaskCount(final GetFlowTaskOP op) {
	Map map = new HashMap<>();
	map.put("op", op);
	map.put("todoTaskExclude", todoTaskExclude);
	String sql = VelocityUtils.generate(SqlTemplate.todoTask_sql, map);
	// MySQL requires an alias on a derived table, hence the trailing t; the inner template SQL is
	// reused unchanged so the count matches findTodoTask.
	sql = "select count(*) from ("+sql+") t";
    List<BpmTaskVO> list = Dao.findList(DbTypeEnum.MYSQL, getDataSource(), sql, null, BpmTaskVO.class);
    // executeScalar yields the single count cell, which Conv.asInteger converts to Integer.
    return Conv.asInteger(Dao.executeScalar(DbTypeEnum.MYSQL, getDataSource(), sql, null));
  }

  /**
   * 批量获取待办列表
   * @param ops
   * @return
   */
  @Timed("bpmService")
  public List<BpmTaskVO> findTodoTaskBatch(List<GetFlowTaskOP> ops){
	// An empty batch returns at once; this also guards the ops.get(0) calls below, which would
	// throw on an empty list.
	if(ops.size()==0) {
	  return Lists.newLinkedList();
	}
    List<String> todoTaskExcludeList = Lists.newLinkedList();
    if(StringUtils.isNotBlank(todoTaskExclude)){
      // Each entry is trimmed, so a setting of "Approve, Review" yields ["Approve", "Review"].
      todoTaskExcludeList = Arrays.stream(todoTaskExclude.split(",")).map(String::trim).collect(Collectors.toList());
    }
    Map map = new HashMap<>();
	// Only the first op supplies the top-level createId and taskId keys, while the template
	// receives the whole list under "op".
	map.put("createId", ops.get(0).getCreateId());
	map.put("taskId", ops.get(0).getTaskId());
    map.put("op", ops);
    String sql = VelocityUtils.generate(SqlTemplate.todoTaskBatch_sql, map);
    List<BpmTaskVO> list = Dao.findList(DbTypeEnum.MYSQL, getDataSource(), sql, null, BpmTaskVO.class);
    List<String> finalTodoTaskExcludeList = todoTaskExcludeList;
    // A row is dropped when its trimmed task name equals an entry exactly, case-sensitively,
    // because List.contains uses equals.
    list = list.stream().filter(c->!finalTodoTaskExcludeList.contains(Conv.asString(c.getTaskName()).trim())).collect(Collectors.toList());
    return list;
  }

  /**
   * 通过id查询待办
   * @param taskIds
   * @return
   */
  public List<BpmTaskVO> findTodoTaskByIds(List<String> taskIds){
    // With no ids there is nothing to match, so the method returns an empty list without rendering
    // or running SQL.
    if(taskIds == null || taskIds.isEmpty()){
      return new ArrayList<>();
    }
    List<Object> params = inParams(taskIds);
    Map map = new HashMap<>();
    // The template gets only the "?,?,?" text (for three ids) and the ids themselves are bound
    // through params, so the placeholder count must match params.size().
    map.put("taskIds", placeholders(params.size()));
    String sql = VelocityUtils.generate(SqlTemplate.todoTask_by_ids_sql, map);
    List<BpmTaskVO> list = Dao.findList(DbTypeEnum.MYSQL, getDataSource(), sql, params, BpmTaskVO.class);
    return list;
  }

  /**
   * Returns how many of the given tasks are suspended, and 0 for a null or empty list without
   * querying.
   */
  public Integer countTodoTaskSuspensionByIds(List<String> taskIds) {
    if(taskIds == null || taskIds.isEmpty()){
      return 0;
    }
    List<Object> params = inParams(taskIds);
    // The value 2 marks a suspended task and 1 an active one, the same two states that suspendTask
    // and activeTask switch between.
    String sql = "select count(*) from ACT_RU_TASK where ID_ in(" + placeholders(params.size()) + ") and SUSPENSION_STATE_=2 ";
    return Conv.asInteger(Dao.executeScalar(DbTypeEnum.MYSQL, getDataSource(), sql, params));
  }

  
  /**
   * 根据流程实例id查找流程实例中的第一个待办
   * @param instId
   * @return
   */
  public BpmTaskVO getInstFirstTodoTask(String instId) {
	  // Returns the first row in whatever order the instFirstTodoTask template produces, or null
	  // when the instance has no matching task.
	  Map map = new HashMap();
	  map.put("instId", instId);
	  String sql = VelocityUtils.generate(SqlTemplate.instFirstTodoTask_sql, map);
	  List<BpmTaskVO> list = Dao.findList(DbTypeEnum.MYSQL, getDataSource(), sql, null, BpmTaskVO.class);
	  if(list!=null && list.size()>0) {
		  return list.get(0);
	  }
	  return null;
  }

  /**
   * 获取历史任务列表
   *
   * @param op
   * @return
   */
  public List<BpmTaskVO> findFinishedTask(final GetFlowTaskOP op) {
    Map map = new HashMap<>();
    map.put("op", op);
    String sql = VelocityUtils.generate(SqlTemplate.finishedTask_sql, map);
    return Dao.findList(DbTypeEnum.MYSQL, getDataSource(), sql, null, BpmTaskVO.class);
  }

  /**
   * Renders findReturnTask_sql from op and maps the rows to BpmTaskVO with no paging.
   */
  public List<BpmTaskVO> findReturnTask(final GetFlowTaskOP op) {
    Map map = new HashMap<>();
    map.put("op", op);
    String sql = VelocityUtils.generate(SqlTemplate.findReturnTask_sql, map);
    return Dao.findList(DbTypeEnum.MYSQL, getDataSource(), sql, null, BpmTaskVO.class);
  }

  /**
   * 获取历史流程实例列表
   *
   * @param op
   * @return
   */
  public List<BpmInstVO> findFinishedInst(final BpmInstOP op) {
	  // When op lacks defKey or branchId, they are copied from the nested flowTaskOP; this mutates
	  // the caller's op.
	  GetFlowTaskOP flowTaskOP = op.getFlowTaskOP();
	  if(StringUtils.isBlank(op.getDefKey())) {
		  if(flowTaskOP!=null && StringUtils.isNotBlank(flowTaskOP.getProcessDefinitionKey())) {
			  op.setDefKey(flowTaskOP.getProcessDefinitionKey());
		  }
	  }
	  if(StringUtils.isBlank(op.getBranchId())) {
		  if(flowTaskOP != null && StringUtils.isNotBlank(flowTaskOP.getBranchId())) {
			  op.setBranchId(flowTaskOP.getBranchId());
		  }
	  }
    Map map = new HashMap<>();
    map.put("op", op);
    String sql = VelocityUtils.generate(SqlTemplate.finishedInst_sql, map);
    // The ordering is appended after rendering, so the template text must end where an ORDER BY
    // clause can follow.
    sql += " order by INST.END_TIME_ desc";
    // Paging applies only when page and pageSize are both set; otherwise every matching instance
    // is returned.
    if(op.getPage()!=null && op.getPageSize()!=null) {
    	 return Dao.findList(DbTypeEnum.MYSQL, getDataSource(), sql, null, BpmInstVO.class, op.getPage(), op.getPageSize());
    }else {
		return Dao.findList(DbTypeEnum.MYSQL, getDataSource(), sql, null, BpmInstVO.class);
	}
  }

  /**
   * 获取历史流程实例数量
   *
   * @param op
   * @return
   */
  public Integer findFinishedInstCount(final BpmInstOP op) {
	  // The same defKey and branchId fallback as findFinishedInst is applied, so the count covers
	  // the same rows as the list.
	  GetFlowTaskOP flowTaskOP = op.getFlowTaskOP();
	  if(StringUtils.isBlank(op.getDefKey())) {
		  if(flowTaskOP!=null && StringUtils.isNotBlank(flowTaskOP.getProcessDefinitionKey())) {
			  op.setDefKey(flowTaskOP.getProcessDefinitionKey());
		  }
	  }
	  if(StringUtils.isBlank(op.getBranchId())) {
		  if(flowTaskOP != null && StringUtils.isNotBlank(flowTaskOP.getBranchId())) {
			  op.setBranchId(flowTaskOP.getBranchId());
		  }
	  }
      Map map = new HashMap<>();
      map.put("op", op);
      String sql = VelocityUtils.generate(SqlTemplate.finishedInst_sql, map);
	  sql = "select count(*) from ("+sql+") t";
	return Conv.asInteger(Dao.executeScalar(DbTypeEnum.MYSQL, getDataSource(), sql, null));
  }

  /**
   * 批量获取历史流程实例数量，按流程定义key分组
   * @param ops
   * @return
   */
  @Timed("bpmService")
  public Map<String, Object> findFinishedInstCountBatch(final List<GetFlowTaskOP> ops) {
    // An empty batch returns an empty map without querying.
    if(ops.size()==0) {
      return Maps.newLinkedHashMap();
    }
    Map map = new HashMap<>();
      map.put("op", ops);
      String sql = VelocityUtils.generate(SqlTemplate.finishedInstBatch_sql, map);
      // Each inner row carries a defKey column, and grouping turns the rows into one count per
      // definition key.
      sql = "select defKey, count(*) count from ("+sql+") t group by defKey";
      List<Map<String, Object>> list = Dao.findMapList(DbTypeEnum.MYSQL, getDataSource(), sql, null);
      Map<String,Object> m = Maps.newHashMap();
      // The aliases are read as DEFKEY and COUNT, so the map keys returned by Dao.findMapList must
      // be upper case; a group whose defKey is null makes toString throw.
      list.forEach(c->m.put(c.get("DEFKEY").toString(), c.get("COUNT")));
      return m;
  }

  /**
   * 获取所有流程实例列表
   * @return
   */
  public List<BpmInstVO> findAllInst() {
    // Reads every historic instance with no filter and no paging; DISTINCT removes duplicate rows.
    String sql = "SELECT DISTINCT " +
      "       INST.PROC_DEF_ID_ defId, " +
      "       INST.PROC_DEF_KEY_ defKey, " +
      "      INST.PROC_INST_ID_ instId, " +
      "      INST.BUSINESS_KEY_ businessKey, " +
      "      INST.END_TIME_ endTime " +
      "FROM ACT_HI_PROCINST INST ";

    return Dao.findList(DbTypeEnum.MYSQL, getDataSource(), sql, null, BpmInstVO.class);
  }

  /**
   * 获取指定实例的运行变量集
   * @param instIds
   * @return
   */
  public List<Map<String, Object>> findVar(String[] instIds){
    // An empty instIds array becomes a single "" parameter, so the IN clause stays valid and
    // matches nothing; variables of type serializable are excluded.
    List<Object> params = inParams(Arrays.asList(instIds));

    String sql = "SELECT * FROM ACT_RU_VARIABLE arv " +
      " WHERE TYPE_  <> 'serializable' " +
      " AND PROC_INST_ID_ IN (" + placeholders(params.size()) + ")";

    return Dao.findMapList(DbTypeEnum.MYSQL, getDataSource(), sql, params);
  }

  /**
   * 获取指定实例的历史变量集
   * @param instIds
   * @return
   */
  public List<Map<String, Object>> findHiVar(String[] instIds){
    // This is the history-table counterpart of findVar, filtering on VAR_TYPE_ instead of TYPE_.
    List<Object> params = inParams(Arrays.asList(instIds));

    String sql = "SELECT * FROM ACT_HI_VARINST ahv " +
      "  WHERE VAR_TYPE_   <> 'serializable' " +
      " AND PROC_INST_ID_ IN (" + placeholders(params.size()) + ")";

    return Dao.findMapList(DbTypeEnum.MYSQL, getDataSource(), sql, params);
  }

  /**
   * 获取指定实例中指定名称的历史变量集
   * @param instIds
   * @param queryNames
   * @return
   */
  public List<Map<String, Object>> findHiVar(String[] instIds, String[] queryNames){
    // Two IN lists are built, and either one may be empty, in which case it matches nothing.
    List<Object> idParams = inParams(Arrays.asList(instIds));

    List<Object> nameParams = inParams(Arrays.asList(queryNames));

    String sql = "SELECT * FROM ACT_HI_VARINST ahv " +
      "  WHERE VAR_TYPE_   <> 'serializable' " +
      " AND PROC_INST_ID_ IN (" + placeholders(idParams.size()) + ")" +" and NAME_ in(" + placeholders(nameParams.size()) + ")";

    // Bound values must follow placeholder order, so the instance ids come first and the names
    // second.
    List<Object> params = new ArrayList<>(idParams);
    params.addAll(nameParams);
    return Dao.findMapList(DbTypeEnum.MYSQL, getDataSource(), sql, params);
  }

  /**
   * Counts every deployed version that shares the key, so a result above 1 means more than one
   * version exists.
   */
  public Integer countDefByKey(String defKey) {
    String sql = "select count(*) from act_re_procdef where key_=?";
    return Conv.asInteger(Dao.executeScalar(DbTypeEnum.MYSQL, getDataSource(), sql, Arrays.asList(defKey)));
  }

  public Integer suspendTask(List<String> taskIds){
   List<Object> params = inParams(taskIds);
   // Only tasks that are currently active (state 1) are changed, so already suspended ids are not
   // counted; an empty list updates nothing.
   String sql = "update  ACT_RU_TASK set SUSPENSION_STATE_ = 2 where ID_ in (" + placeholders(params.size()) + ") and SUSPENSION_STATE_=1";
   // Returns the number of rows the update changed, as Dao.execute reports it.
   return Conv.asInteger(Dao.execute(DbTypeEnum.MYSQL, getDataSource(), sql, params));
  }

  public Integer activeTask(String taskId){
    // Reactivates only a suspended task, so the result is 0 when the task is already active or
    // missing.
    String sql = "update  ACT_RU_TASK set SUSPENSION_STATE_ = 1 where ID_ =? and SUSPENSION_STATE_=2";
    return Conv.asInteger(Dao.execute(DbTypeEnum.MYSQL, getDataSource(), sql, Arrays.asList(taskId)));
  }
  
  /**
   * 通用-查询我发起的流程请求
   * findMyRequest
 * @param op 
   * @return
   */
	public List<MyRequestVO> findMyRequest(MyRequestOP op) {
		Map map = new HashMap<>();
		map.put("op", op);
		String sql = VelocityUtils.generate(SqlTemplate.myRequest_sql, map);
		// Always paged with pageNo and pageSize from op, unlike findMyRequestCount, which counts
		// every row.
		return Dao.findList(DbTypeEnum.MYSQL, getDataSource(), sql, null, MyRequestVO.class,op.getPageNo(), op.getPageSize());
	}
    
     
	  /**
	   * 通用-查询我发起的申请数量
	   * @param op
	   * @return
	   */
	public Long findMyRequestCount(MyRequestOP op) {
		Map map = new HashMap<>();
		map.put("op", op);
		String sql = VelocityUtils.generate(SqlTemplate.myRequest_sql, map);
		sql = "select count(*) from ("+sql+") t";
		return Conv.asLong(Dao.executeScalar(DbTypeEnum.MYSQL, getDataSource(), sql, null));
	}
   
	/**
	 * 流程实例查询
	 * 
	 * findProcInst
	 * @param op
	 * @return
	 */
	public List<ProcInstQueryVO> findProcInst(ProcInstQueryOP op){
		// The data source is resolved once, so the dialect used for rendering and quoting matches
		// the database the query runs on.
		DataSource dataSource = getDataSource();
		String dbType = getDbType(dataSource);
		String sql = getfindProcInstSql(op, dbType);
		return Dao.findList(DbTypeEnum.MYSQL, dataSource, sql, null, ProcInstQueryVO.class, op.getPageNo(),op.getPageSize());
	}
     
   
   
   /**
    * 流程实例查询数量
    * 
    * findProcInstCount
    * @param op
    * @return
    */
	public Long findProcInstCount(ProcInstQueryOP op) {
		DataSource dataSource = getDataSource();
		String dbType = getDbType(dataSource);
		String sql = getfindProcInstSql(op, dbType);
		// The count wraps the same rendered SQL, so the filters match findProcInst; paging is not
		// applied.
		String sqlCount = "select count(*) from ("+sql+") t";
		return Conv.asLong(Dao.executeScalar(DbTypeEnum.MYSQL, dataSource, sqlCount, null));
	}
   
	/**
	 * Each non-blank comma-separated filter is split, quoted and joined into a literal list for an
	 * IN clause, so "b1,b2" becomes 'b1','b2'. Parts are not trimmed, so "b1, b2" gives 'b1','
	 * b2'. A blank filter leaves its key out of the map.
	 */
	private String getfindProcInstSql(ProcInstQueryOP op,String dbType) {
		Map map = new HashMap<>();
		if(StringUtils.isNotBlank(op.getBranchId())){
	     String[] array = op.getBranchId().split(",");
	     String str = Joiner.on(",").join(Arrays.asList(array).stream().map(c->quote(c, dbType)).collect(Collectors.toList()));
	     map.put("branchIds", str);
	   }
		if(StringUtils.isNotBlank(op.getCounterSignatureType())){
		     String[] array = op.getCounterSignatureType().split(",");
		     String str = Joiner.on(",").join(Arrays.asList(array).stream().map(c->quote(c, dbType)).collect(Collectors.toList()));
		     map.put("counterSignatureTypeList", str);
		   }
		if(StringUtils.isNotBlank(op.getCooperateScopeChange())){
		     String[] array = op.getCooperateScopeChange().split(",");
		     String str = Joiner.on(",").join(Arrays.asList(array).stream().map(c->quote(c, dbType)).collect(Collectors.toList()));
		     map.put("cooperateScopeChangeList", str);
		   }
		map.put("op", op);
		// dbType may be null when the underlying pool is not Druid, and the template receives it
		// as is.
		map.put("dbType", dbType);
		String sql = VelocityUtils.generate(SqlTemplate.procQuery_sql, map);
		return sql;
	}


  public List<IdentityLinkVO> findRuIdentityLinkByTaskIds(List<String> taskIds){
    if(taskIds == null || taskIds.isEmpty()){
      return new ArrayList<>();
    }
    List<Object> params = inParams(taskIds);
    Map map = new HashMap<>();
    map.put("taskIds", placeholders(params.size()));
    String sql = VelocityUtils.generate(SqlTemplate.identityLink_ru_sql, map);
    return Dao.findList(DbTypeEnum.MYSQL, getDataSource(), sql, params, IdentityLinkVO.class);
  }

  public List<MyProcDefVO> findMyProcDef(final MyProcDefOP op) {
    if(op == null || StringUtils.isBlank(op.getStartUserId())){
      return new ArrayList<>();
    }
    Map map = new HashMap<>();
    map.put("op", op);
    String sql = VelocityUtils.generate(SqlTemplate.get_my_proc_def_sql, map);
    return Dao.findList(DbTypeEnum.MYSQL, getDataSource(), sql, null, MyProcDefVO.class);
  }
	  
  // 优先使用流程引擎专用数据源
  private DataSource getDataSource() {
		if (camundaDataSource == null) {
			return dataSource;
		} else {
			return camundaDataSource;
		}
	}

  // 逐层拆开动态数据源和代理数据源，取得底层 Druid 数据源的数据库类型
  private String getDbType(CommonDataSource dataSource) {
    String dbType = null;
    if (dataSource instanceof DynamicRoutingDataSource){
      DynamicRoutingDataSource dynamicRoutingDataSource = (DynamicRoutingDataSource) dataSource;
      // A routing data source is first resolved to the source currently selected for this call.
      dataSource = dynamicRoutingDataSource.determineDataSource();
    }
    // Wrapper classes are matched by class name and unwrapped by reading their realDataSource
    // field reflectively. ItemDataSource is checked before P6DataSource, so an item that wraps a
    // P6Spy proxy is unwrapped through both layers.
    if ("com.baomidou.dynamic.datasource.ds.ItemDataSource".equals(dataSource.getClass().getName())) {
      dataSource = (CommonDataSource) ReflectUtil.getValue(dataSource, "realDataSource");
    }
    if ("com.p6spy.engine.spy.P6DataSource".equals(dataSource.getClass().getName())) {
      dataSource = (CommonDataSource) ReflectUtil.getValue(dataSource, "realDataSource");
    }
    // Only a Druid pool reports a type; any other innermost source leaves the result null.
    if (dataSource instanceof DruidDataSource) {
      dbType = ((DruidDataSource)dataSource).getDbType();
    }
    return dbType;
  }

  // IN 子句参数；空集合时放入一个空串，使条件仍然合法且不匹配任何行
  private static List<Object> inParams(Collection<String> values) {
    // The values are copied into a new list, so adding the empty-string sentinel never changes the
    // caller's collection.
    List<Object> params = new ArrayList<>(values);
    if (params.isEmpty()) {
      params.add("");
    }
    return params;
  }

  private static String placeholders(int count) {
    // For a count of 3 this returns "?,?,?", and for 0 it returns an empty string, which inParams
    // prevents by always supplying at least one value.
    return String.join(",", Collections.nCopies(count, "?"));
  }

  // 生成 SQL 字符串字面量；MySQL/MariaDB 中反斜杠同样需要转义
  private static String quote(String value, String dbType) {
    String v = value;
    // A null dbType is treated as MySQL, so backslashes are doubled unless another database type
    // is reported.
    if (dbType == null || "mysql".equalsIgnoreCase(dbType) || "mariadb".equalsIgnoreCase(dbType)) {
      v = v.replace("\\", "\\\\");
    }
    // Single quotes are doubled and the value is wrapped, so O'Brien becomes 'O''Brien'.
    return "'" + v.replace("'", "''") + "'";
  }

}
