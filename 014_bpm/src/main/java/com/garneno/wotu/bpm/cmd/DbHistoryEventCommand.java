/*
 * Wraps one history event in an engine command so that, when executed, a WtDbHistoryEventHandler
 * bound to the current command context handles it; the command always returns null.
 */
package com.garneno.wotu.bpm.cmd;

import com.garneno.wotu.bpm.event.WtDbHistoryEventHandler;

import org.camunda.bpm.engine.impl.history.event.HistoryEvent;
import org.camunda.bpm.engine.impl.interceptor.Command;
import org.camunda.bpm.engine.impl.interceptor.CommandContext;

public class DbHistoryEventCommand implements Command<Object> {

    private HistoryEvent historyEvent;

    public DbHistoryEventCommand(HistoryEvent historyEvent) {
        this.historyEvent = historyEvent;
    }

    public Object execute(CommandContext commandContext) {
        // A new handler is built per execution because it depends on that call's command context.
        WtDbHistoryEventHandler handler = new WtDbHistoryEventHandler(commandContext);
        handler.handleEvent(historyEvent);
        return null;
    }

}
