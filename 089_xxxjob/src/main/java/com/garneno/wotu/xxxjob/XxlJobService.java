/*
 * Drives the XXL-Job admin over HTTP to add, trigger, start, stop and remove jobs. Each public
 * method fills a string form map and posts it through invokeXxlJobApiForPost. The Cookie header
 * comes from the session that XxlJobLoginService last stored, so before a login response has been
 * read that header value is null. The JSON reply is parsed into a map, and a code of 200 is the
 * only outcome treated as success.
 */
package com.garneno.wotu.xxxjob;

import com.garneno.wotu.Conv;
import com.garneno.wotu.OkHttpService;
import com.garneno.wotu.StringUtils;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.xxxjob.properties.XxlJobProperties;
import com.garneno.wotu.xxxjob.vo.XxlJobEntity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class XxlJobService {


    @Autowired
    private OkHttpService okHttpService;


    @Autowired
    private XxlJobProperties properties;

    @Autowired
    XxlJobLoginService xxlJobLoginService;



    /**
     *   添加Xxl-Job任务
     */
    public Long addJob(XxlJobEntity entity){
        //任务组默认，任务负责人默认，调度过期策略：默认忽略
        Map<String, String> params = new HashMap<String, String>();
        // If the entity's group is null or whitespace-only, the configured default group is sent
        // instead.
        params.put("jobGroup", StringUtils.isNotBlank(entity.getJobGroup()) ? entity.getJobGroup() : properties.getJobGroup());
        params.put("jobDesc", entity.getJobDesc());
        params.put("author", "admin");
        params.put("scheduleType", "CRON");
        params.put("scheduleConf", entity.getCronExpression());
        params.put("cronGen_display", entity.getCronExpression());
        params.put("schedule_conf_CRON", entity.getCronExpression());
        params.put("executorHandler", entity.getJobHandler());
        params.put("executorParam", entity.getParam());
        params.put("executorRouteStrategy", "FIRST"); 
        params.put("misfireStrategy", "DO_NOTHING");
        params.put("executorBlockStrategy", "SERIAL_EXECUTION"); // 阻塞处理策略
        params.put("executorTimeout", "0");
        params.put("executorFailRetryCount", "0");
        params.put("glueRemark", "glueRemark");
        params.put("glueType", "BEAN");



        String josnStr = invokeXxlJobApiForPost(getHeaders(),params,properties.getAddUrl());
        Map<String, Object> result = YvanUtil.jsonToMap(josnStr);
        //获取结果并检验
        if (Conv.asInteger(result.get("code"), 0) == 200) {
            // On success the content field is read as the new job id, with a fallback of 0 when it
            // cannot be converted.
            Long xxlJobId= Conv.asLong(result.get("content"), 0L);
            return xxlJobId;
        }
        // Every failure also yields 0, so callers see a rejected add and an unconvertible id the
        // same way.
        return Conv.asLong("0");
    }


    /**
     * Posts the job id and an executor parameter to the trigger URL and returns true only when the
     * reply code is 200.
     */
    public Boolean triggerJob(Long id,String param){

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", Conv.asString(id));
        params.put("executorParam",param);


        String josnStr = invokeXxlJobApiForPost(getHeaders(),params,properties.getTriggerUrl());
        Map<String, Object> result = YvanUtil.jsonToMap(josnStr);
        //获取结果并检验
        if (Conv.asInteger(result.get("code"), 0) == 200) {
            return true;
        }
        return false;
    }
    /**
     *   启动Xxl-Job任务
     */
    public Boolean startJob(Long id){

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", Conv.asString(id));

        String josnStr = invokeXxlJobApiForPost(getHeaders(),params,properties.getStartUrl());
        Map<String, Object> result = YvanUtil.jsonToMap(josnStr);
        //获取结果并检验
        if (Conv.asInteger(result.get("code"), 0) == 200) {
            return true;
        }
        return false;
    }

    /**
     * Follows the same flow as startJob, but against the configured stop URL.
     */
    public Boolean stopJob(Long id){

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", Conv.asString(id));

        String josnStr = invokeXxlJobApiForPost(getHeaders(),params,properties.getStopUrl());
        Map<String, Object> result = YvanUtil.jsonToMap(josnStr);
        //获取结果并检验
        if (Conv.asInteger(result.get("code"), 0) == 200) {
            return true;
        }
        return false;
    }

    /**
     * Follows the same flow against the delete URL; the job id is the only field sent.
     */
    public Boolean removeJob(Long id){
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", Conv.asString(id));

        String josnStr = invokeXxlJobApiForPost(getHeaders(),params,properties.getDeleteUrl());
        Map<String, Object> result = YvanUtil.jsonToMap(josnStr);
        //获取结果并检验
        if (Conv.asInteger(result.get("code"), 0) == 200) {
            return true;
        }
        return false;
    }


    /**
     * Builds a fresh map on each call, so a cookie renewed by the scheduled login is used by the
     * next request.
     */
    private Map getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", XxlJobLoginService.getXxlJobCookie());
        return headers;
    }

    /**
     * The FormBody built here has no fields, and the params map is handed to createPostRequest
     * separately alongside it. The raw reply text is returned so the caller can parse the JSON.
     */
    private String invokeXxlJobApiForPost(Map<String, String> headers, Map<String,String> params, String url){
        FormBody.Builder builder = new FormBody.Builder();
        RequestBody body = builder.build();
        Request request = okHttpService.createPostRequest(url, headers, params, body);
        String responseText = okHttpService.executeReturnStr(okHttpService.okHttpClient, request);
        return responseText;
    }



}
