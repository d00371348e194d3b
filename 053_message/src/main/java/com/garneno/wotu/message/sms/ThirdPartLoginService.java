package com.garneno.wotu.message.sms;

import com.google.common.base.Strings;
import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.OkHttpService;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Service;

/**
 * 第三方登录接口实现
 */
@Service
@ConditionalOnBean(YunZhiJiaProperties.class)
public class ThirdPartLoginService {

    @Autowired
    private OkHttpService okHttpService;
    @Autowired
    private YunZhiJiaProperties properties;

    /**
     * 获取访问令牌--以secret方式
     */
    public String getAccessTokenRes(String secret) throws IOException {
        // 获取未过期
        if ((!Strings.isNullOrEmpty(YunZhiJiaProperties.accessTokenRes))
                && (!Strings.isNullOrEmpty(YunZhiJiaProperties.refreshTokenRes))
                && (YunZhiJiaProperties.expireInDateRes > new DateTime().getMillis() + 60000L)) {
            // The cached token is reused while its expiry is more than one minute away. The stub
            // has no success flag, so a caller that checks it treats this as a failed fetch.
            return "{\"data\": { \"accessToken\": \"" + YunZhiJiaProperties.accessTokenRes + "\"} }";
        }

        Map<String, Object> p = new TreeMap<>();
        p.put("eid", properties.getEid());
        p.put("secret", secret);
        // Current epoch milliseconds.
        p.put("timestamp", new DateTime().getMillis());
        p.put("scope", properties.getScopeRes());

        String jsonBody = new JsonWapper(p).toString();

        String body = okHttpService.postStr(properties.getBasicUrl() + YunZhiJiaProperties.getAccessTokenUrl, jsonBody);

        // The gateway reply is returned unparsed, and nothing here stores the new token.
        return body;
    }

}
