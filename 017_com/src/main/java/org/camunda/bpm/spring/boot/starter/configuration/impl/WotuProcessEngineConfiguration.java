/*
 * A Spring-managed engine plugin that, before the configuration initializes, installs an
 * expression manager backed by the injected application context and the configuration's beans,
 * with three function mappers registered.
 */
package org.camunda.bpm.spring.boot.starter.configuration.impl;

import org.camunda.bpm.engine.impl.cfg.AbstractProcessEnginePlugin;
import org.camunda.bpm.engine.impl.cfg.ProcessEngineConfigurationImpl;
import com.garneno.wotu.bpm.el.ConvertFunctionMapper;
import com.garneno.wotu.bpm.el.MathFunctionMapper;
import com.garneno.wotu.bpm.el.StringFunctionMapper;
import com.garneno.wotu.bpm.el.WotuExpressionManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class WotuProcessEngineConfiguration extends AbstractProcessEnginePlugin {

    /**
     * Filled by Spring injection and read in preInit, so the plugin must be obtained as a Spring
     * bean for this field to be set.
     */
    @Autowired
    private ApplicationContext applicationContext;

    /**
     * Runs before configuration initialization, so the replacement expression manager is in place
     * before the engine is built.
     */
    @Override
    public void preInit(ProcessEngineConfigurationImpl configuration) {
        WotuExpressionManager expressionManager=new WotuExpressionManager(applicationContext,configuration.getBeans());
        expressionManager.addFunctionMapper(new ConvertFunctionMapper());
        expressionManager.addFunctionMapper(new MathFunctionMapper());
        expressionManager.addFunctionMapper(new StringFunctionMapper());
        configuration.setExpressionManager(expressionManager);
    }
}
