/*
 * Fills in the routing and audit fields of an OperationLogMessage and writes it to the application
 * log as JSON. info overwrites the app name, ES index and type, a generated ES id, the operator
 * and the time, so any caller values in those fields are lost.
 */
package com.garneno.wotu.ex.util;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.garneno.wotu.Conv;
import com.garneno.wotu.SnowFlake;
import com.garneno.wotu.ex.entity.OperationLogMessage;
import com.garneno.wotu.ex.exception.BusinessException;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

/**
 * 补全操作日志消息（应用名、ES索引、类型、ID、操作人、操作时间）并输出到日志
 */

public class OperationLogUtil {

    private final static Logger log = LoggerFactory.getLogger(OperationLogUtil.class);

    /**
     * Injected by Spring, so this needs the class to be a bean; otherwise appName stays null.
     */
    @Value("${spring.application.name}")
    private String appName;

    public static final String ES_INDEX = "jzzc-oplog-data";
    public static final String ES_TYPE = "oplog";
    public static final String TOPIC = "oplog";

    /**
     * 补全操作日志消息，操作人会被当前登录用户id覆盖
     * @param operationLogMessage 操作日志消息
     * @throws BusinessException 获取当前用户信息失败时抛出
     */
    public void info(OperationLogMessage operationLogMessage) throws BusinessException {
        operationLogMessage.setAppName(appName);
        operationLogMessage.setEsIndex(ES_INDEX);
        operationLogMessage.setEsType(ES_TYPE);
        // Joins the app name and a SnowFlake id with an underscore, e.g. app "order" and id 123
        // give "order_123".
        operationLogMessage.setEsId(StrUtil.format("{}_{}", appName, SnowFlake.SNOW_FLAKE.nextId()));
        // Throws BusinessException when the user DTO is missing for a SYS, SALE or USER token,
        // before anything is logged.
        operationLogMessage.setOperator(Conv.asString(AuthTokenContextUtil.getUserId()));
        operationLogMessage.setOperationTime(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now()));
        String message = JSON.toJSONString(operationLogMessage);
        log.info("操作日志生产kafka消息message:{}", message);
        StrUtil.format("{}_{}_{}", operationLogMessage.getEsIndex(), operationLogMessage.getEsType(), operationLogMessage.getEsId());
    }
}
