/*
 * Engine command that checks a condition by evaluating it against an execution and reports only
 * whether that evaluation threw.
 */
package com.garneno.wotu.bpm.cmd;

import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.impl.Condition;
import org.camunda.bpm.engine.impl.interceptor.Command;
import org.camunda.bpm.engine.impl.interceptor.CommandContext;

public class ValidateExpressionCommand implements Command<String> {

    private Condition condition;

    private DelegateExecution execution;


    public ValidateExpressionCommand(Condition condition, DelegateExecution execution) {
        this.condition = condition;
        this.execution = execution;
    }

    @Override
    public String execute(CommandContext commandContext) {
        try {
            // The boolean outcome is discarded. Success returns an empty string, while failure
            // returns the exception's message, which is null when the exception carries none.
            condition.evaluate(execution);
        } catch (Exception ex) {
            return ex.getMessage();
        }

        return "";
    }

}
