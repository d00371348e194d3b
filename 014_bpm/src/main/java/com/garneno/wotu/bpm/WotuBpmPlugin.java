/*
 * Hooks custom expression handling into the Camunda engine as a Spring-managed plugin. Before the
 * engine configuration initialises, `preInit` stores the Spring context in `ContextHolder` and
 * swaps in a custom expression manager and BPMN parse factory. After initialisation, `postInit`
 * adds convert, math and string function mappers to whichever expression manager the configuration
 * then holds.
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
public class WotuBpmPlugin extends AbstractProcessEnginePlugin {


    @Autowired
    private ApplicationContext applicationContext;

    @Override
    public void preInit(ProcessEngineConfigurationImpl processEngineConfiguration) {
        // The static holder is filled first, so that code reaching for the context during engine
        // setup finds it.
        ContextHolder.setApplicationContext(applicationContext);
        // This runs in `preInit`, so the engine's own initialisation uses this expression manager
        // rather than building a default one.
        processEngineConfiguration.setExpressionManager(new WotuExpressionManager(applicationContext, processEngineConfiguration.getBeans()));
        processEngineConfiguration.setBpmnParseFactory(new WotuBpmnParseFactory());
    }

    @Override
    public void postInit(ProcessEngineConfigurationImpl processEngineConfiguration) {
        // Mappers are added after init, onto the manager left in place by `preInit`.
        registerFunctionMapper(processEngineConfiguration);
        super.postInit(processEngineConfiguration);
    }

    @Override
    public void postProcessEngineBuild(ProcessEngine processEngine) {
    }

    protected void registerFunctionMapper(ProcessEngineConfigurationImpl processEngineConfiguration) {
        processEngineConfiguration.getExpressionManager().addFunctionMapper(new ConvertFunctionMapper());
        processEngineConfiguration.getExpressionManager().addFunctionMapper(new MathFunctionMapper());
        processEngineConfiguration.getExpressionManager().addFunctionMapper(new StringFunctionMapper());

    }
}
