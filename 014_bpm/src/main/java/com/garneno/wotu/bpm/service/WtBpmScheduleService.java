/*
 * Spring service that holds the message-platform settings and a helper that posts to-do messages
 * through OkHttpService. send builds a sorted JSON body with the app id, app secret, message type
 * 4, the task id as the to-do source, the title and the text. It adds a url only when one is
 * given.
 */
package com.garneno.wotu.bpm.service;

import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.OkHttpService;
import com.garneno.wotu.StringUtils;
import com.garneno.wotu.bpm.repository.BpmDefinitionRepository;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.camunda.bpm.engine.TaskService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class WtBpmScheduleService {
	
	private static final Logger log = LoggerFactory.getLogger(WtBpmScheduleService.class);
	
	@Autowired
	private OkHttpService httpService;
	
	@Value("${wotu.bpm.i9.host:http://msg.dev.example}")
	private String i9host;
	
	@Value("${wotu.bpm.i9.appid:YOUR_APP_ID}")
	private String i9AppId;
	
	@Value("${wotu.bpm.i9.appsecret:YOUR_APP_SECRET}")
	private String i9AppSecret;
	
	@Value("${wotu.bpm.i9.title:合作事业部管理平台}")
	private String i9Title;
	
	@Autowired
	private ThirdIdentityService thirdIdentityService;
	
	@Autowired
	private TaskService taskService;
	
	@Autowired
	private BpmDefinitionRepository bpmDefinitionRepository;
	
	public void notifyDelayTask(Date before) {
		
	}
	
	/**
	 * An empty staff list returns without any request. A failed post is logged with its stack
	 * trace and not rethrown.
	 */
	private void send(List<String> staffs,String msg,String url,String taskId) {
		try {
			if(staffs.size()==0) {
				return;
			}
			Map<String, Object> p = new TreeMap<>();
			p.put("staffIds", staffs);
			p.put("appId", i9AppId);
			p.put("appSecret", i9AppSecret);
			p.put("msgType", 4);
			p.put("todoSourceId", taskId);
			p.put("title", i9Title);
			p.put("msg", msg);
			if(!StringUtils.isNullOrEmpty(url)) {
				p.put("url", url);
			}
			String jsonBody = new JsonWapper(p).toString();
			httpService.postStr(i9host + "/api/i9/sendmsg", jsonBody);
       }
       catch (Exception e) {
    	   log.error("I9MsgTask send error：", e);
		}
	}

}
