package com.garneno.wotu.bpm.event;

import org.camunda.bpm.engine.impl.db.entitymanager.DbEntityManager;
import org.camunda.bpm.engine.impl.history.handler.DbHistoryEventHandler;
import org.camunda.bpm.engine.impl.interceptor.CommandContext;

/**
 * The engine's history writer, writing through the entity manager of the given command context.
 */
public class WtDbHistoryEventHandler extends DbHistoryEventHandler {

    private final CommandContext commandContext;

    public WtDbHistoryEventHandler(CommandContext commandContext) {
        this.commandContext = commandContext;
    }

    @Override
    protected DbEntityManager getDbEntityManager() {
        return commandContext.getDbEntityManager();
    }
}
