/*
 * Registers the logging and date-formatting aspects as Spring beans. The date and method-log
 * aspects are always created. The operation-log aspect and the OperationLogUtil it autowires share
 * one condition, so they appear or disappear together.
 */
package com.garneno.wotu.ex;

import com.garneno.wotu.ex.annotation.DateConcatAspect;
import com.garneno.wotu.ex.annotation.EasyLogAspect;
import com.garneno.wotu.ex.annotation.OperationLogAspect;
import com.garneno.wotu.ex.util.OperationLogUtil;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WotuExAutoConfiguration {
    /**
     * 日期拼接切面
     */
    @Bean
    public DateConcatAspect dateConcatAspect() {
        return new DateConcatAspect();
    }
    /**
     *方法入参出参日志
     */
    @Bean
    public EasyLogAspect easyLogAspect() {
    	return new EasyLogAspect();
    }

    /*
      操作日志工具
    */
    @Bean
    @ConditionalOnProperty("spring.application.name")
    public OperationLogUtil operationLogUtil() {
        return new OperationLogUtil();
    }

    /**
     * 操作日志切面
     */
    @Bean
    @ConditionalOnProperty("spring.application.name")
    public OperationLogAspect operationLogAspect() {
        return new OperationLogAspect();
    }
}
