/*
 * Hooks into Camunda engine setup so the engine evaluates expressions and parses BPMN with this
 * project's own components. Before init it publishes the Spring context statically and installs
 * WotuExpressionManager and WotuBpmnParseFactory. After init it adds three function mappers to the
 * expression manager. The postInit step relies on preInit having run first, because it registers
 * the mappers on whichever manager the configuration then holds.
 */
package com.garneno.wotu.bpm;

import com.garneno.wotu.bpm.el.ContextHolder;
import com.garneno.wotu.bpm.el.ConvertFunctionMapper;
import com.garneno.wotu.bpm.el.MathFunctionMapper;
import com.garneno.wotu.bpm.el.StringFunctionMapper;
import com.garneno.wotu.bpm.el.WotuExpressionManager;
import com.garneno.wotu.bpm.parse.WotuBpmnParseFactory;

import org.camunda.bpm.engine.ProcessEngine;
import org.camunda.bpm.engine.impl.cfg.AbstractProcessEnginePlugin;
import org.camunda.bpm.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class ExpressionPlugin extends AbstractProcessEnginePlugin {

    @Autowired
    private ApplicationContext applicationContext;

    @Override
    public void preInit(ProcessEngineConfigurationImpl processEngineConfiguration) {
        // Stored statically so that objects the engine creates itself, such as the message-throw
        // behavior, can look up Spring beans.
        ContextHolder.setApplicationContext(applicationContext);
        processEngineConfiguration.setExpressionManager(new WotuExpressionManager(applicationContext, processEngineConfiguration.getBeans()));
        processEngineConfiguration.setBpmnParseFactory(new WotuBpmnParseFactory());
    }

    @Override
    public void postInit(ProcessEngineConfigurationImpl processEngineConfiguration) {
        registerFunctionMapper(processEngineConfiguration);
        super.postInit(processEngineConfiguration);
    }

    @Override
    public void postProcessEngineBuild(ProcessEngine processEngine) {

    }

    /**
     * 注册el表达式方法mapper
     */
    protected void registerFunctionMapper(ProcessEngineConfigurationImpl processEngineConfiguration) {
        processEngineConfiguration.getExpressionManager().addFunctionMapper(new ConvertFunctionMapper());
        processEngineConfiguration.getExpressionManager().addFunctionMapper(new MathFunctionMapper());
        processEngineConfiguration.getExpressionManager().addFunctionMapper(new StringFunctionMapper());
    }
}
