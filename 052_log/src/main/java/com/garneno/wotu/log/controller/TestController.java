package com.garneno.wotu.log.controller;

import com.garneno.wotu.log.annotation.SysLog;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * LogApplication's demo endpoint. The joined program maps GET /test to 025's MyBatis demo, so this
 * one is on only where wotu.log.test-controller is set, as LogApplication sets it.
 */
@RestController("logTestController")
@ConditionalOnProperty(prefix = "wotu.log", name = "test-controller", havingValue = "true")
public class TestController {
    @SysLog("测试日志")
    @GetMapping("test")
    public String test(String param) {
        // Always returns the fixed body "hello", whatever query value arrives.
        return "hello";
    }
}
