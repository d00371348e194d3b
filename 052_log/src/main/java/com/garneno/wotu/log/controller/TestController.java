package com.garneno.wotu.log.controller;

import com.garneno.wotu.log.annotation.SysLog;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController("logTestController")
public class TestController {
    @SysLog("测试日志")
    @GetMapping("test")
    public String test(String param) {
        // Always returns the fixed body "hello", whatever query value arrives.
        return "hello";
    }
}
