/*
 * Logs in to the XXL-Job admin with the configured credentials and keeps the returned Set-Cookie
 * value in a static field, which XxlJobService reads for its Cookie header. The login runs once
 * when the bean is initialised, through afterPropertiesSet. After that it runs on a fixed delay so
 * the session is renewed. A failed login is only logged and leaves the previous cookie in place.
 */
package com.garneno.wotu.xxxjob;

import com.garneno.wotu.OkHttpService;
import com.garneno.wotu.xxxjob.properties.XxlJobProperties;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@EnableScheduling
@EnableConfigurationProperties(XxlJobProperties.class)
public class XxlJobLoginService implements InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(XxlJobLoginService.class);


    @Autowired
    private XxlJobProperties properties;

    @Autowired
    private OkHttpService okHttpService;

    /**
     * 登录刷新间隔，110分钟
     */
    public static final long ONE_MIN = 6600000;

    /**
     * 获取到的cookie
     */

    private static String xxlJobCookie;

    public static String getXxlJobCookie() {
        return xxlJobCookie;
    }

    @Scheduled(fixedDelay = ONE_MIN)
    public void loginXxlJob() {
        Response response = null;
        try {
            Map params = new HashMap();
            params.put("userName", properties.getLogin().getUsername());
            params.put("password", properties.getLogin().getPassword());
            response = okHttpService.postFormRequest(properties.getLogin().getUrl(), params);
            // Only one Set-Cookie value is kept, and it replaces whatever the previous login
            // stored.
            xxlJobCookie = response.headers().get("Set-Cookie");

        } catch (IOException e) {
            log.error("LoginXxlJob error : " + e.toString());
        } finally {
            // The response is closed on every path, including when reading its headers throws.
            if (response != null) {
                response.close();
            }
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        loginXxlJob();
    }
}
