package com.garneno.wotu.bpm.service;

import com.google.common.collect.Lists;
import com.garneno.wotu.Conv;
import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.StringUtils;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.bpm.entity.BpmDefinition;
import com.garneno.wotu.bpm.op.GetFlowTaskOP;
import com.garneno.wotu.bpm.repository.BpmDefinitionRepository;
import com.garneno.wotu.bpm.utils.HttpResponse;
import com.garneno.wotu.bpm.utils.HttpUtils;
import com.garneno.wotu.bpm.vo.BpmTaskVO;
import com.garneno.wotu.bpm.vo.CandidateVO;
import com.garneno.wotu.util.extension.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.camunda.bpm.engine.TaskService;
import org.camunda.bpm.engine.task.IdentityLink;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class WtBpmMsgService {
	private static final Logger log = LoggerFactory.getLogger(WtBpmMsgService.class);
	@Value("${wotu.bpm.i9.host:http://msg.prod.example}")
	private String i9host;
	
	@Value("${wotu.bpm.i9.appid:YOUR_APP_ID}")
	private String i9AppId;
	
	@Value("${wotu.bpm.i9.appsecret:YOUR_APP_SECRET}")
	private String i9AppSecret;
	
	@Value("${wotu.bpm.i9.title:代办提醒}")
	private String i9Title;
	
	private static String holidayHost = "http://bpm.prod.example";

	/**
	 * Spring injects the property through this instance setter into the static field, replacing
	 * the built-in default.
	 */
	@Value("${wotu.bpm.holiday.host:http://bpm.prod.example}")
	public void setHolidayHost(String host) {
		holidayHost = host;
	}

	@Autowired
	WtBpmCommonDao commonDao;
	
	@Autowired
	private TaskService taskService;
	
	@Autowired
	private ThirdIdentityService thirdIdentityService;
	
	@Autowired
	BpmDefinitionRepository bpmDefinitionRepository;
	
	public void todoTaskNotify(GetFlowTaskOP op) {
		String dateStr = DateUtil.formatDateToString(new Date(), "yyyyMMdd");
		if (!isWorkingDay(dateStr)) {
			return;
		}
		List<BpmTaskVO> notifyTaskList = new ArrayList<>();
		Date now = new Date();
		List<BpmTaskVO> tasks =  commonDao.findTodoTask(op);
		for(BpmTaskVO vo:tasks) {
			// Age in hours: 30 hours is 108,000,000 ms, divided by 3,600,000 gives 30.0, which
			// passes; a task exactly 24 hours old does not.
			Date startTime = new Date(vo.getStartTime().getTime());
			long cha = now.getTime()-startTime.getTime();
			double result = cha*1.0/(1000*60*60);
			if(result>24) {
				notifyTaskList.add(vo);
			}
		}
		Set<String> ziySets =  new HashSet<>();
		if(notifyTaskList.size()>0) {
			Set<String> defIds = notifyTaskList.stream().map(c->c.getDefId()).collect(Collectors.toSet());
			List<BpmDefinition> defs = bpmDefinitionRepository.findAllByIdIn(new ArrayList<String>(defIds));
			for(BpmTaskVO vo:notifyTaskList) {
				// Linear match on the task's definition id; a definition the repository did not
				// return is passed on as null.
				BpmDefinition bpmDefinition = defs.stream().filter(c->c.getId().equals(vo.getDefId())).findFirst().orElse(null);
				List<String> staffIds = getUserZiys(bpmDefinition,vo.getTaskId(),vo.getAssignee());
				ziySets.addAll(staffIds);
			}
			// Ids are upper-cased with Locale.ROOT so the prefix test does not depend on the
			// locale, and only those starting with ZIY are kept.
			List<String> ziyList = ziySets.stream().map(c->c.toUpperCase(Locale.ROOT)).filter(c->c.startsWith("ZIY")).collect(Collectors.toList());
			// This id is always added, so send never gets an empty list from this path.
			if (!ziyList.contains("ZIY00000001")) {
				ziyList.add("ZIY00000001");
			}
			send(ziyList,"合伙人平台消息提醒：您有流程超过24小时未处理，请您在待办事宜中即时处理");
		}
	}
	/**
	 * Collects the given assignee plus the task's identity links. Assignee links and candidate
	 * links with a user id add users, and any other link adds its group id. With neither users nor
	 * groups it returns an empty list; otherwise ThirdIdentityService maps them to candidates
	 * whose ids are de-duplicated.
	 */
	private List<String> getUserZiys(BpmDefinition bpmDefinition,String taskId,String assignee) {
		List<IdentityLink> identityLinkList = taskService.getIdentityLinksForTask(taskId);
		List<String> userids = Lists.newLinkedList();
		List<String> roleOrDepts = Lists.newLinkedList();
		if(!StringUtils.isNullOrEmpty(assignee)) {
			userids.add(assignee);
		}
		for (IdentityLink il : identityLinkList) {
			if ("assignee".equals(il.getType())) {
				userids.add(il.getUserId());
			}
			else if ("candidate".equals(il.getType()) && !StringUtils.isNullOrEmpty(il.getUserId())) {
				userids.add(il.getUserId());
			} else {
				roleOrDepts.add(il.getGroupId());
			}
		}
		if(userids.size()==0 && roleOrDepts.size()==0) {
			return new ArrayList<String>();
		}
		List<CandidateVO> users = thirdIdentityService.getTaskCandidateZiy(bpmDefinition,userids,roleOrDepts);
		List<String> staffIds = users.stream().map(c->c.getId()).distinct().collect(Collectors.toList());
		return staffIds;
	}
	private void send(List<String> staffs,String msg) {
		try {
			if(staffs.size()==0) {
				return;
			}
			Map<String, Object> p = new TreeMap<>();
			p.put("staffIds", staffs);
			p.put("msg", msg);
			p.put("msgType", 1);
			p.put("from", i9Title);
			String jsonBody = new JsonWapper(p).toString();
			log.info("--->流程超过24小时未处理提醒，请求参数--->"+jsonBody);
			HttpResponse response = HttpUtils.postRaw(i9host + "/api/i9/sendmsg", null, jsonBody);
			log.info("--->流程超过24小时未处理提醒，响应结果--->"+YvanUtil.toJson(response));
		}
		catch (Exception e) {
			log.error("--->流程超过24小时未处理提醒，请求异常--->{}", e.toString());
    	}
	}
	
	/**
	 * Queries the holiday service with a yyyyMMdd date and, on a 200 response, returns its data
	 * field converted to a Boolean.
	 */
	public static Boolean isWorkingDay(String dateStr) {
		String url = holidayHost + "/bpm/api/bpm/holiday/isWorkingDay/"+dateStr;

		HttpResponse response = HttpUtils.get(url, null, null);
		if (response.getStatus() == 200) {
			Map result = YvanUtil.jsonToMap(response.getBody());
			return Conv.asBoolean(result.get("data"));
		}
		// treat the day as a working day when the holiday service fails
		log.error("--->调用节假日api异常--->"+response.getBody());
		return true;
	}
	

    /**
     * Manual check of isWorkingDay; an optional first argument overrides the holiday host.
     */
    public static void main(String[] args) {
    	if (args.length > 0) {
    		holidayHost = args[0];
    	}
    	DateUtil.formatDateToString(new Date(), "yyyyMMdd");
    	System.out.println("result--->"+isWorkingDay("20230423"));

    }
}
