/*
 * Sets the engine's history cleanup batch window to start at midnight. This is applied in preInit,
 * after the base plugin's own preInit, so it is in place before the engine initializes.
 */
package com.garneno.wotu.bpm;

import org.camunda.bpm.engine.impl.cfg.AbstractProcessEnginePlugin;
import org.camunda.bpm.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.springframework.stereotype.Component;

@Component
public class HistoryCleanupPlugin extends AbstractProcessEnginePlugin {

    @Override
    public void preInit(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super.preInit(processEngineConfiguration);
        processEngineConfiguration.setHistoryCleanupBatchWindowStartTime("00:00");
    }
}
