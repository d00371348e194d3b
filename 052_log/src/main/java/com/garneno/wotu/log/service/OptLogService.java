/*
 * Writes operation-log records to the application log as JSON, one info line per call to save.
 */
package com.garneno.wotu.log.service;

import com.alibaba.fastjson.JSON;
import com.garneno.wotu.log.annotation.SysLog;
import com.garneno.wotu.log.model.OptLogDTO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class OptLogService {
    private static final Logger log = LoggerFactory.getLogger(OptLogService.class);

    @SysLog("测试日志")
    public void save(OptLogDTO optLogDTO) {
        // Fastjson serializes the whole DTO; this method stores it nowhere else.
        log.info(JSON.toJSONString(optLogDTO));
    }
}
