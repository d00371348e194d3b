/*
 * Sends a verification-code SMS through the gateway configured in YunZhiJiaProperties. Each call
 * first asks ThirdPartLoginService for a token. When the reply reports success, it refreshes the
 * shared static token fields. It then posts form parameters to the SMS path, with the token as a
 * query parameter, and returns the raw reply body. The token lives in static fields, so this
 * service and the login service read and write one process-wide cache.
 */
package com.garneno.wotu.message.sms;

import com.alibaba.fastjson.JSONObject;
import com.garneno.wotu.Conv;
import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.OkHttpService;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Response;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Service;

/**
 * @Descrition 云之家短信接口
 */
@Service
@ConditionalOnBean(YunZhiJiaProperties.class)
public class SmsYunzhijiaService {

    @Autowired
    private OkHttpService okHttpService;

    @Autowired
    private YunZhiJiaProperties properties;
    @Autowired
    private ThirdPartLoginService thirdPartLoginService;

    /**
     * 发送短信
     */
    public String SendSms(String phone, String code) throws IOException {

        JsonWapper jw = new JsonWapper(thirdPartLoginService.getAccessTokenRes(properties.getSmsSecret()));
        Map<String, ?> da = jw.getInnerMap();

        // The static token fields, which ThirdPartLoginService reuses until they expire, change
        // only when the reply has a true success flag. Otherwise the cached accessTokenRes goes
        // into the URL.
        if (Conv.asBoolean(da.get("success"))) {
            Map<String, String> data = (Map) da.get("data");
            YunZhiJiaProperties.accessTokenRes = Conv.asString(data.get("accessToken"));
            YunZhiJiaProperties.refreshTokenRes = Conv.asString(data.get("refreshToken"));
            YunZhiJiaProperties.expireInRes = Conv.asLong(data.get("expireIn"));
            // Absolute expiry in epoch millis; expireIn is given in seconds.
            YunZhiJiaProperties.expireInDateRes = new DateTime().getMillis() + YunZhiJiaProperties.expireInRes * 1000L;
        }

        String url = properties.getBasicUrl() + YunZhiJiaProperties.smsUrl + "?accessToken=" + YunZhiJiaProperties.accessTokenRes;
        //业务参数
        Map<String, String> templateMap = new TreeMap<>();
        templateMap.put("code", code);

        //接口参数
        Map<String, String> params = new TreeMap<>();
        params.put("serviceType", "i9code");
        params.put("target", phone);
        // templateParam travels as a compact JSON string inside the form, for example
        // {"code":"1234"} for code 1234.
        params.put("templateParam", JSONObject.toJSONString(templateMap, false));
        params.put("pbuId", "tinysmsgateway");

        Response respone = okHttpService.postFormRequest(url, params);

        // The whole body is read as a string and the HTTP status is not checked, so a non-2xx
        // reply is returned the same way as a success.
        return respone.body().string();
    }

}
