/*
 * Sends a text message, with an optional link, to staff through the HTTP endpoint held in
 * MsgProperties. The array overload calls the single-staff overload once per entry. That overload
 * skips blank codes and codes not starting with ZIY, builds a key-sorted JSON body and posts it
 * through OkHttpService. The outcome is only logged, and exceptions are caught, so callers never
 * see a send error.
 */
package com.garneno.wotu.message;

import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.OkHttpService;
import com.garneno.wotu.StringUtils;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 发送消息到 i9,只处理以 ZIY 开头的员工编码
 */
@Component
public class I9MsgService {
    private static final Logger log = LoggerFactory.getLogger(I9MsgService.class);

    @Autowired
    private MsgProperties properties;

    @Autowired
    private OkHttpService okHttpService;


    /**
     * A null array throws NullPointerException here, because only the single-staff send catches
     * exceptions.
     */
    public void send(String[] staffs, String msg, String url) {
        for (String s : staffs) {
            send(s, msg, url);
        }
    }

    public void send(String staff, String msg, String url) {
        try {
            if (StringUtils.isBlank(staff)) return;
            String ziyCode = staff.toUpperCase();
            // Upper-casing first means ziy001 is accepted and is sent as ZIY001.
            if (!ziyCode.startsWith("ZIY")) return;
            //执行发送I9信息接口
            Map<String, Object> p = new TreeMap<>();

            p.put("staffId", ziyCode);
            p.put("msg", msg);

            // When the link is null or empty, the url key is left out of the body rather than sent
            // blank.
            if (!StringUtils.isNullOrEmpty(url)) {
                p.put("url", url);
            }

            String jsonBody = new JsonWapper(p).toString();

            String body = okHttpService.postStr(properties.getI9(), jsonBody);
            if (!StringUtils.isNullOrEmpty(body)) {
                log.info("发送成功:[{},{}]", ziyCode, body);
            } else {
                log.info("发送失败:[{},{}]", ziyCode);
            }
        } catch (Exception e) {
            log.error("I9MsgTask send error：", e);
        }
    }

}
