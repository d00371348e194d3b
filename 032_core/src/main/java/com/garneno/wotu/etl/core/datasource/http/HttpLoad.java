/*
 * Pushes transformed rows to an HTTP endpoint as one JSON array per batch. loadDateMapHandler runs
 * each non-empty LoadData through the configured body function, gathers every resulting map into
 * one list and hands it to post. post sends the list synchronously and throws, with the batch
 * offset in the message, unless the reply reports success. postWithParam is a separate sender that
 * posts asynchronously and only logs the outcome.
 */
package com.garneno.wotu.etl.core.datasource.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garneno.wotu.etl.core.DatasourceManager;
import com.garneno.wotu.etl.core.job.JobContext;
import com.garneno.wotu.etl.core.job.LoadData;
import com.garneno.wotu.etl.core.schema.load.AbstractLoad;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * @description: 业务端http push 消息写入器
 */
@Slf4j
public class HttpLoad extends AbstractLoad<HttpLoadDsl> {

    /**
     * The JSON content type shared by both senders for the request body.
     */
    public static final MediaType mediaType = MediaType.parse("application/json;charset=utf-8");

    private static final String RESPONSE_TRUE = "true";


    private HttpDataSource httpDataSource;

    public HttpLoad(HttpLoadDsl dsl, JobContext<?> context){
        super(dsl, context);
        this.httpDataSource = DatasourceManager.INSTANCE.getHttpDataSource(dsl.getDatasource());
    }

    @Override
    public void loadDateMapHandler(Map<String, LoadData> loadDataMap, String offset){
        httpDataSource.execute(httpClient -> {
            // Maps from every operation key collect here, so the whole batch goes out in a single
            // request.
            List<Map> postList = new ArrayList<>();
            loadDataMap.keySet().forEach(key ->{
                if (loadDataMap.get(key).getSize() <= 0){
                    return;
                }
                LoadData loadData = loadDataMap.get(key);
                // A null list from the body function makes addAll throw NullPointerException,
                // which stops the batch before any request is sent.
                List<Map<String, Object>> resultMap = loadConfig.getJsonObject().apply(loadData, this.context);
                postList.addAll(resultMap);
            });
            // post runs even when every key was skipped, and then the body sent is the empty array
            // "[]".
            post(httpClient, loadConfig.getUrl(), postList, offset);
        });
    }

    public static void postWithParam(OkHttpClient client, String url,  List<Map> postBody){
        RequestBody requestBody = RequestBody.create(mediaType, JSONArray.toJSONString(postBody));
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Content-Type", "application/json")
                .build();
        System.out.println("url is " + url + "===>postBody is " + JSONArray.toJSONString(postBody));
        // enqueue returns at once. Failures and status codes reach only the log, so the caller
        // never learns the outcome, and onResponse closes the response to release it.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                log.info("+发送Http请求失败:" + e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) {
                log.info("+发送Http请求:" + response.code());
                response.close();
            }
        });
    }

    /**
     * Posts the list as one JSON array and waits for the reply. The "success" field of the
     * response decides which branch runs.
     */
    public static void post(OkHttpClient client, String url,  List<Map> postBody, String offset) {
        // The "pk" values are gathered only for the success log line, and a map without "pk"
        // contributes null.
        List<Object> pkList = postBody.stream().map(p -> p.get("pk")).collect(Collectors.toList());
        String requestBody = JSONArray.toJSONString(postBody);
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(mediaType, requestBody))
                .addHeader("Content-Type", "application/json")
                .build();
        // The call runs on the caller's thread, so any failure reaches the caller of this method.
        try (Response response = client.newCall(request).execute()) {
            // The assert runs only with -ea, and without it a null body throws
            // NullPointerException on the next line.
            assert response.body() != null;
            String responseMsg = response.body().string();
            // Text that is not JSON makes parseObject throw, and that exception reaches the caller
            // unwrapped. A missing, null or false "success" leads to the throwing branch, while
            // {"success":true} leads to the print.
            JSONObject obj = JSON.parseObject(responseMsg);
            Boolean result = obj == null ? null : obj.getBoolean("success");
            if (Boolean.TRUE.equals(result)) {
                System.out.println("业务端处理成功：" + url + "   PK IS " + JSONArray.toJSONString(pkList));
            } else {
                //业务端处理失败时抛出异常，异常信息包含offset，方便查询原始数据
                throw new RuntimeException("业务端处理失败:" + url + "===>offSet is " + offset + "====>返回值："  + responseMsg);
            }
        } catch (IOException e) {
            // Only I/O failures are wrapped here with the offset. The RuntimeException thrown
            // inside the try is not an IOException, so it passes through unchanged.
            log.info("onFailure: " + e.getMessage());
            throw new RuntimeException("业务端请求失败:" + url + "===>offSet is " + offset, e);
        }
    }




    @Override
    public void handler(LoadData data, String operateType) {}
}
