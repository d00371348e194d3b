/*
 * Builds an expression manager from the Spring application context and the configuration's bean
 * map, registers three function mappers on it, and installs it on the configuration before handing
 * engine creation to the inherited Spring factory.
 */
package org.camunda.bpm.engine.spring;

import org.camunda.bpm.engine.ProcessEngine;
import com.garneno.wotu.bpm.el.ConvertFunctionMapper;
import com.garneno.wotu.bpm.el.MathFunctionMapper;
import com.garneno.wotu.bpm.el.StringFunctionMapper;
import com.garneno.wotu.bpm.el.WotuExpressionManager;

public class WotuProcessEngineFactoryBean extends ProcessEngineFactoryBean {

    @Override
    public ProcessEngine getObject() throws Exception {
        WotuExpressionManager expressionManager=new WotuExpressionManager(applicationContext,processEngineConfiguration.getBeans());
        expressionManager.addFunctionMapper(new ConvertFunctionMapper());
        expressionManager.addFunctionMapper(new MathFunctionMapper());
        expressionManager.addFunctionMapper(new StringFunctionMapper());
        // Must come before super.getObject(), which builds the engine from this configuration.
        processEngineConfiguration.setExpressionManager(expressionManager);
        return super.getObject();
    }
}
