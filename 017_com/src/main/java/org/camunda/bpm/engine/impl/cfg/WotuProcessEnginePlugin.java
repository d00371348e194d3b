/*
 * Replaces the engine's expression manager with a WotuExpressionManager before initialization,
 * then adds convert, math and string function mappers to it after initialization. The two hooks
 * depend on their order: postInit registers the mappers on whichever manager the configuration
 * holds at that time, which is the one set in preInit.
 */
package org.camunda.bpm.engine.impl.cfg;

import com.garneno.wotu.bpm.el.ConvertFunctionMapper;
import com.garneno.wotu.bpm.el.MathFunctionMapper;
import com.garneno.wotu.bpm.el.StringFunctionMapper;
import com.garneno.wotu.bpm.el.WotuExpressionManager;
import org.camunda.bpm.engine.spring.SpringProcessEngineConfiguration;
import org.camunda.bpm.spring.boot.starter.configuration.impl.DefaultProcessEngineConfiguration;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(1)
public class WotuProcessEnginePlugin extends DefaultProcessEngineConfiguration {

    @Autowired
    private ApplicationContext applicationContext;

    @Override
    public void preInit(SpringProcessEngineConfiguration configuration) {
        super.preInit(configuration);
        // The manager is built from the Spring application context and the configuration's beans
        // map, so expressions can resolve both.
        configuration.setExpressionManager(new WotuExpressionManager(applicationContext, configuration.getBeans()));
    }

    @Override
    public void postInit(SpringProcessEngineConfiguration processEngineConfiguration) {
        super.postInit(processEngineConfiguration);
        // Runs after the base postInit, so the manager set in preInit is in place.
        this.registerFunctionMapper(processEngineConfiguration);
    }

    /**
     * Each call adds fresh instances of all three mappers.
     */
    protected void registerFunctionMapper(ProcessEngineConfigurationImpl processEngineConfiguration) {
        processEngineConfiguration.getExpressionManager().addFunctionMapper(new ConvertFunctionMapper());
        processEngineConfiguration.getExpressionManager().addFunctionMapper(new MathFunctionMapper());
        processEngineConfiguration.getExpressionManager().addFunctionMapper(new StringFunctionMapper());
    }
}
