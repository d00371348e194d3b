/*
 * Static helpers that turn BPM engine and database data into the module's view objects. Three
 * methods reduce a list of definitions to one per key, keeping the highest version or the latest
 * create time, through a groupingBy plus reducing collector. Each then copies the winner's create
 * time into its filter field, and one variant also sorts. Variable helpers turn engine maps, raw
 * table rows or history records into BpmVarVO lists with a global or local scope, and getVarValue
 * looks a name up in such a list. Identity-link helpers flatten links into comma-joined user and
 * group id strings, and daoMapToBpmDefinition maps a raw row onto a BpmDefinition.
 */
package com.garneno.wotu.bpm.service;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.garneno.wotu.Conv;
import com.garneno.wotu.StringUtils;
import com.garneno.wotu.Tuple;
import com.garneno.wotu.bpm.entity.BpmDefinition;
import com.garneno.wotu.bpm.vo.BpmDefVO;
import com.garneno.wotu.bpm.vo.BpmVarVO;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.camunda.bpm.engine.history.HistoricIdentityLinkLog;
import org.camunda.bpm.engine.history.HistoricVariableInstance;
import org.camunda.bpm.engine.task.IdentityLink;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class WtBpmHelper {
	

	/**
	 * Keeps, for each defKey, the BpmDefVO with the largest defVersion: key A at versions 1, 3 and
	 * 2 yields only the version-3 entry. Versions are compared with a strict greater-than, so on a
	 * tie the second of the two compared wins. Optional::get cannot fail because groupingBy only
	 * creates a group for a key that has at least one element. The returned list follows the
	 * grouping map's iteration, not the input order.
	 */
	public static List<BpmDefVO> getMaxVersionProcdefList(List<BpmDefVO> processList) {
		Map<String, BpmDefVO> groupMap = processList.parallelStream()
				.collect(Collectors.groupingBy(c -> Conv.asString(c.getDefKey()), Collectors.collectingAndThen(
						Collectors.reducing((c1, c2) -> Conv.asInteger(c1.getDefVersion()) > Conv.asInteger(c2.getDefVersion()) ? c1 : c2),
						Optional::get)));
		List<BpmDefVO> list = groupMap.entrySet().stream().map(c -> c.getValue()).collect(Collectors.toList());
		
		return list;
	}
	
	/**
	 * Same per-key reduction, keyed by processDefinitionKey, keeping the definition whose create
	 * time is later by Date.after; equal times keep the second of the two compared.
	 */
	public static List<BpmDefinition> getLatestCreatTimeBpmDefinitionList(List<BpmDefinition> processList) {
		Map<String, BpmDefinition> groupMap = processList.parallelStream()
				.collect(Collectors.groupingBy(c -> Conv.asString(c.getProcessDefinitionKey()), Collectors.collectingAndThen(
						Collectors.reducing((c1, c2) -> Conv.asDate(c1.getCreateTime()).after(Conv.asDate(c2.getCreateTime())) ? c1 : c2),
						Optional::get)));
		List<BpmDefinition> list = groupMap.entrySet().stream().map(c -> c.getValue()).collect(Collectors.toList());
		// The winners are the same instances as in processList, so this write also changes the
		// caller's objects.
		for (BpmDefinition bpmDefinition : list) {
			bpmDefinition.setCreateTimeForPrimeNgFilter(bpmDefinition.getCreateTime());
		}
		return list;
	}
	
	/**
	 * Same per-key reduction, keyed by processDefinitionKey and keeping the highest
	 * processDefinitionVersion, but on a sequential stream.
	 */
	public static List<BpmDefinition> getMaxVersionBpmDefinitionList(List<BpmDefinition> processList) {
		Map<String, BpmDefinition> groupMap = processList.stream()
				.collect(Collectors.groupingBy(c -> Conv.asString(c.getProcessDefinitionKey()), Collectors.collectingAndThen(
						Collectors.reducing((c1, c2) -> Conv.asInteger(c1.getProcessDefinitionVersion()) > Conv.asInteger(c2.getProcessDefinitionVersion()) ? c1 : c2),
						Optional::get)));
		List<BpmDefinition> list = groupMap.entrySet().stream().map(c -> c.getValue()).collect(Collectors.toList());
		for (BpmDefinition bpmDefinition : list) {
			bpmDefinition.setCreateTimeForPrimeNgFilter(bpmDefinition.getCreateTime());
		}
		// Orders the result by category, then name. Comparator.comparing throws
		// NullPointerException when either value is null on a compared element, so both must be
		// set.
		Collections.sort(list, Comparator.comparing(BpmDefinition::getCategory)
		        .thenComparing(BpmDefinition::getName));
		return list;
	}
	
	/**
	 * Groups by actProcessDefinitionKey rather than processDefinitionKey, keeping the highest
	 * processDefinitionVersion per key. Two definitions that share a process key but differ in act
	 * key therefore both survive.
	 */
	public static List<BpmDefinition> getMaxVersionActBpmDefinitionList(List<BpmDefinition> processList) {
		Map<String, BpmDefinition> groupMap = processList.parallelStream()
				.collect(Collectors.groupingBy(c -> Conv.asString(c.getActProcessDefinitionKey()), Collectors.collectingAndThen(
						Collectors.reducing((c1, c2) -> Conv.asInteger(c1.getProcessDefinitionVersion()) > Conv.asInteger(c2.getProcessDefinitionVersion()) ? c1 : c2),
						Optional::get)));
		List<BpmDefinition> list = groupMap.entrySet().stream().map(c -> c.getValue()).collect(Collectors.toList());
		for (BpmDefinition bpmDefinition : list) {
			bpmDefinition.setCreateTimeForPrimeNgFilter(bpmDefinition.getCreateTime());
		}
		return list;
	}
	
	/**
	 * Linear search that returns the value of the first entry whose name equals varName. Null is
	 * returned both when nothing matches and when the match holds a null value. A null varName
	 * throws on equals.
	 */
	public static Object getVarValue(List<BpmVarVO> varList, String varName) {
		for (BpmVarVO vo : varList) {
			String name = Conv.asString(vo.getName());
			Object value = vo.getValue();
			if (varName.equals(name)) {
				return value;
			}
		}

		return null;
	}
	
	/**
	 * Builds one list from both maps, with all global entries first and then the local ones. A
	 * name present in both maps appears twice, once per scope.
	 */
	public static List<BpmVarVO> getRuVariables(Map<String, Object> variables, Map<String, Object> variablesLocal) {
		List<BpmVarVO> list = Lists.newArrayList();
		for (Map.Entry<String, Object> entry : variables.entrySet()) {
			BpmVarVO vo = new BpmVarVO();
			vo.setName(entry.getKey());
			vo.setValue(entry.getValue());
			vo.setScope("global");
			list.add(vo);
		}
		for (Map.Entry<String, Object> entry : variablesLocal.entrySet()) {
			BpmVarVO vo = new BpmVarVO();
			vo.setName(entry.getKey());
			vo.setValue(entry.getValue());
			vo.setScope("local");
			list.add(vo);
		}
		return list;
	}
	
	/**
	 * Converts raw runtime variable rows keyed by column name. TYPE_ picks the value column:
	 * integer and long both read LONG_, double reads DOUBLE_ and string reads TEXT_, while any
	 * other type leaves the value unset. A row without TYPE_ or NAME_ throws NullPointerException
	 * on toString. Every entry gets global scope.
	 */
	public static List<BpmVarVO> getRuVariables(List<Map<String, Object>> variables) {
		List<BpmVarVO> list = Lists.newArrayList();
		for (Map<String, Object> v : variables) {
			BpmVarVO vo = new BpmVarVO();
			String ty = v.get("TYPE_").toString();
			vo.setName(v.get("NAME_").toString());
			if ("string".equals(ty)) {
				vo.setValue(v.get("TEXT_"));
			} else if ("integer".equals(ty)) {
				vo.setValue(v.get("LONG_"));
			} else if ("long".equals(ty)) {
				vo.setValue(v.get("LONG_"));
			} else if ("double".equals(ty)) {
				vo.setValue(v.get("DOUBLE_"));
			}
			vo.setScope("global");
			list.add(vo);
		}
		return list;
	}

	/**
	 * Same conversion for history rows, whose type column is VAR_TYPE_ instead of TYPE_; every
	 * entry is global here too.
	 */
	public static List<BpmVarVO> getHiVariablesMap(List<Map<String, Object>> variables) {
		List<BpmVarVO> list = Lists.newArrayList();
		for (Map<String, Object> v : variables) {
			BpmVarVO vo = new BpmVarVO();
			String ty = v.get("VAR_TYPE_").toString();
			vo.setName(v.get("NAME_").toString());
			if ("string".equals(ty)) {
				vo.setValue(v.get("TEXT_"));
			} else if ("integer".equals(ty)) {
				vo.setValue(v.get("LONG_"));
			} else if ("long".equals(ty)) {
				vo.setValue(v.get("LONG_"));
			} else if ("double".equals(ty)) {
				vo.setValue(v.get("DOUBLE_"));
			}
			vo.setScope("global");
			list.add(vo);
		}
		return list;
	}

	public static List<BpmVarVO> getHiVariables(List<HistoricVariableInstance> vars) {
		List<BpmVarVO> list = Lists.newArrayList();
		for (HistoricVariableInstance v : vars) {
			BpmVarVO vo = new BpmVarVO();
			vo.setName(v.getName());
			vo.setValue(v.getValue());
			// A variable with a blank task id is scoped global; one tied to a task is scoped
			// local.
			if (StringUtils.isBlank(v.getTaskId())) {
				vo.setScope("global");
			} else {
				vo.setScope("local");
			}
			list.add(vo);
		}
		return list;
	}
	
	/**
	 * Splits runtime identity links into user ids and group ids, skipping blanks, so a link
	 * carrying both ids lands in both lists. Each list is joined with commas: users u1 and u2 give
	 * "u1,u2", no links give two empty strings, and duplicates are kept.
	 */
	public static Tuple<String, String> getRuIdentityLinks(List<IdentityLink> identityLink) {
		List<String> userIds = Lists.newArrayList();
		List<String> groupIds = Lists.newArrayList();
		for (IdentityLink i : identityLink) {
			if (StringUtils.isNotBlank(i.getUserId())) {
				userIds.add(i.getUserId());
			}
			if (StringUtils.isNotBlank(i.getGroupId())) {
				groupIds.add(i.getGroupId());
			}
		}
		
		return new Tuple(Joiner.on(",").join(userIds), Joiner.on(",").join(groupIds));
	}
	
	/**
	 * History counterpart of getRuIdentityLinks with the same joining rules; every log entry
	 * counts, so a user linked several times appears several times.
	 */
	public static Tuple<String, String> getHiIdentityLinks(List<HistoricIdentityLinkLog> identityLinkLogs) {
		List<String> userIds = Lists.newArrayList();
		List<String> groupIds = Lists.newArrayList();
		for (HistoricIdentityLinkLog i : identityLinkLogs) {
			if (StringUtils.isNotBlank(i.getUserId())) {
				userIds.add(i.getUserId());
			}
			if (StringUtils.isNotBlank(i.getGroupId())) {
				groupIds.add(i.getGroupId());
			}
		}
		return new Tuple(Joiner.on(",").join(userIds), Joiner.on(",").join(groupIds));
	}
	
	//id,proc_def_version,proc_def_key,act_proc_def_key,bpm_type,category,name,
	//user_api,role_api,org_api,interface_api,branch_id,is_draft,content,resource_id,
	//version,project_id,int_deleted,create_time,create_by,last_modify_time,last_modify_by,tags,tenant_id
	public static BpmDefinition daoMapToBpmDefinition(Map map) {
		// Copies the named row columns into a new BpmDefinition. Both timestamps must be strings
		// in the yyyy-MM-dd HH:mm:ss pattern; any other format makes DateTime.parse throw and
		// aborts the whole mapping.
		BpmDefinition bpmDefinition = new BpmDefinition();
		bpmDefinition.setId(Conv.asString(map.get("id")));
		bpmDefinition.setProcessDefinitionVersion(Conv.asInteger(map.get("proc_def_version")));
		bpmDefinition.setProcessDefinitionKey(Conv.asString(map.get("proc_def_key")));
		bpmDefinition.setActProcessDefinitionKey(Conv.asString(map.get("act_proc_def_key")));
		bpmDefinition.setBpmType(Conv.asString(map.get("bpm_type")));
		bpmDefinition.setCategory(Conv.asString(map.get("category")));
		bpmDefinition.setTags(Conv.asString(map.get("tags")));
		bpmDefinition.setProjectId(Conv.asString(map.get("project_id")));
		bpmDefinition.setName(Conv.asString(map.get("name")));
		bpmDefinition.setUserApi(Conv.asString(map.get("user_api")));
		bpmDefinition.setRoleApi(Conv.asString(map.get("role_api")));
		bpmDefinition.setOrgApi(Conv.asString(map.get("org_api")));
		bpmDefinition.setInterfaceApi(Conv.asString(map.get("interface_api")));
		bpmDefinition.setBranchId(Conv.asString(map.get("branch_id")));
		bpmDefinition.setIsDraft(Conv.asInteger(map.get("is_draft")));
		bpmDefinition.setResourceId(Conv.asString(map.get("resource_id")));
		bpmDefinition.setVersion(Conv.asInteger(map.get("version")));
		bpmDefinition.setCreateTime(DateTime.parse(Conv.asString(map.get("create_time")),DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")).toDate());
		bpmDefinition.setCreateBy(Conv.asString(map.get("create_by")));
		bpmDefinition.setLastModifyTime(DateTime.parse(Conv.asString(map.get("last_modify_time")),DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")).toDate());
		bpmDefinition.setLastModifyBy(Conv.asString(map.get("last_modify_by")));
		bpmDefinition.setTenantId(Conv.asString(map.get("tenant_id")));
		bpmDefinition.setContent(Conv.asString(map.get("content")));
		
		return bpmDefinition;
	}
}
