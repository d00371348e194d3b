/*
 * Wraps a remote job admin's jobinfo endpoints so scheduled jobs can be created, edited, started,
 * stopped, deleted and listed. Each method appends a path to the caller's domain and sends one
 * POST through the RestTemplate from RestTemplateConfig. add and update copy an XxlJobInfoVO into
 * XxlJobInfo, fill the scheduling fields with fixed values and send that object as the request
 * body. start, stop, remove and pageList send form parameters instead.
 */
package com.garneno.wotu.helper;

import com.alibaba.fastjson.JSON;
import com.garneno.wotu.base.ResponseResult;
import com.garneno.wotu.base.util.BeanConvertUtil;
import com.garneno.wotu.config.RestTemplateConfig;
import com.garneno.wotu.model.XxlJobInfo;
import com.garneno.wotu.model.XxlJobInfoVO;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@Component
public class JobHelper {

    @Autowired
    private RestTemplateConfig restTemplateConfig;

    /**
     * 新增定时器
     */
    public ResponseResult<String> add(String domain, XxlJobInfoVO vo){
        String url = domain+"jobinfo/add";
        HttpMethod method= HttpMethod.POST;
        XxlJobInfo jobInfo = (XxlJobInfo) BeanConvertUtil.convert(vo, XxlJobInfo.class);
        // Id is forced to 0 whatever the VO holds, since the job does not exist yet.
        jobInfo.setId(0);
        jobInfo.setGlueRemark("GLUE代码初始化");
        // Only the VO's fields vary per job; type, misfire, blocking, glue and routing settings
        // are fixed here, so scheduleConf is always read under the CRON schedule type.
        jobInfo.setScheduleType("CRON");
        jobInfo.setMisfireStrategy("DO_NOTHING");
        jobInfo.setExecutorBlockStrategy("SERIAL_EXECUTION");
        jobInfo.setGlueType("BEAN");
        jobInfo.setExecutorRouteStrategy("FIRST");
        jobInfo.setGlueSource("");
        jobInfo.setTriggerStatus(0);
        jobInfo.setTriggerLastTime(0);
        jobInfo.setTriggerNextTime(0);
        // The whole object is the request body, converted by the RestTemplate's message
        // converters.
        HttpEntity<XxlJobInfo> requestEntity = new HttpEntity<>(jobInfo);
        ResponseEntity<ResponseResult> response = restTemplateConfig.restTemplate().exchange(url, method, requestEntity, ResponseResult.class);
        return response.getBody();
    }


    /**
     * 编辑定时器
     */
    public ResponseResult<String> update(String domain, XxlJobInfoVO vo){
        String url = domain+"jobinfo/update";
        HttpMethod method= HttpMethod.POST;
        // Unlike add, the VO's id is kept and selects the job being edited; childJobId is also
        // cleared below.
        XxlJobInfo jobInfo = (XxlJobInfo) BeanConvertUtil.convert(vo, XxlJobInfo.class);
        jobInfo.setGlueRemark("GLUE代码初始化");
        jobInfo.setScheduleType("CRON");
        jobInfo.setMisfireStrategy("DO_NOTHING");
        jobInfo.setExecutorBlockStrategy("SERIAL_EXECUTION");
        jobInfo.setGlueType("BEAN");
        jobInfo.setExecutorRouteStrategy("FIRST");
        jobInfo.setGlueSource("");
        jobInfo.setChildJobId("");
        jobInfo.setTriggerStatus(0);
        jobInfo.setTriggerLastTime(0);
        jobInfo.setTriggerNextTime(0);
        HttpEntity<XxlJobInfo> requestEntity = new HttpEntity<>(jobInfo);
        ResponseEntity<ResponseResult> response = restTemplateConfig.restTemplate().exchange(url, method, requestEntity, ResponseResult.class);
        return response.getBody();
    }

    /**
     * 启动定时器
     */
    public ResponseResult<String> start(String domain, int id){
        String url = domain+"jobinfo/start";
        // Sent as form fields rather than a body object, with the job id as the only value.
        MultiValueMap<String, Object> paramMap = new LinkedMultiValueMap<>();
        paramMap.add("id", id);
        ResponseResult<String> rsp = restTemplateConfig.restTemplate().postForObject(url, paramMap, ResponseResult.class);
        return rsp;
    }

    /**
     * 停止定时器
     */
    public ResponseResult<String> stop(String domain, int id){
        String url = domain+"jobinfo/stop";
        MultiValueMap<String, Object> paramMap = new LinkedMultiValueMap<>();
        paramMap.add("id", id);
        ResponseResult<String> response = restTemplateConfig.restTemplate().postForObject(url, paramMap, ResponseResult.class);

        // start, stop and remove return the admin's reply unchanged.
        return response;
    }


    /**
     * 删除定时器
     */
    public ResponseResult<String> remove(String domain, int id){
        String url = domain+"jobinfo/remove";
        MultiValueMap<String, Object> paramMap = new LinkedMultiValueMap<>();
        paramMap.add("id", id);
        ResponseResult<String> response = restTemplateConfig.restTemplate().postForObject(url, paramMap, ResponseResult.class);
        return response;
    }


    /**
     * 获取定时器列表
     */
    public ResponseResult<Map<String, Object>> pageList(String domain, int jobGroup, String jobDes){
        String url = domain+"/jobinfo/pageList";
        MultiValueMap<String, Object> paramMap = new LinkedMultiValueMap<>();
        paramMap.add("jobGroup", jobGroup);
        // Only jobGroup and jobDesc come from the caller; the other filters are fixed.
        paramMap.add("triggerStatus", -1);
        paramMap.add("jobDesc", jobDes);
        paramMap.add("executorHandler", "");
        paramMap.add("author", "");
        // start 0 and length 10 ask for the first page of ten rows, so later rows can't be fetched
        // through this method.
        paramMap.add("start", "0");
        paramMap.add("length", "10");
        // The reply is read as raw text, parsed into a map with fastjson and wrapped in
        // newSuccess, so the caller gets a success result whatever the admin reported inside it.
        String response = restTemplateConfig.restTemplate().postForObject(url, paramMap, String.class);
        return ResponseResult.newSuccess(JSON.parseObject(response));
    }


}
