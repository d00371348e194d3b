package com.garneno.wotu.bpm.el;

import java.util.Map;

import org.camunda.bpm.engine.spring.SpringExpressionManager;
import org.springframework.context.ApplicationContext;

/**
 * Resolves process expressions against the Spring beans (or only the given beans, when a map is
 * passed) and against the function mappers the engine plugin adds.
 */
public class WotuExpressionManager extends SpringExpressionManager {

    public WotuExpressionManager(ApplicationContext applicationContext, Map<Object, Object> beans) {
        super(applicationContext, beans);
    }
}
