/*
 * Engine command that compiles expression text with the engine's configured expression manager and
 * evaluates it against a given execution, returning the value.
 */
package com.garneno.wotu.bpm.cmd;

import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.delegate.Expression;
import org.camunda.bpm.engine.impl.interceptor.Command;
import org.camunda.bpm.engine.impl.interceptor.CommandContext;

public class EvalExpressionCommand implements Command<Object> {

    private String expresionText;

    private DelegateExecution execution;


    public EvalExpressionCommand(String expresionText, DelegateExecution execution) {
        this.expresionText = expresionText;
        this.execution = execution;
    }

    @Override
    public Object execute(CommandContext commandContext) {
        try {
            final Expression e = commandContext.getProcessEngineConfiguration().getExpressionManager().createExpression(expresionText);
            return e.getValue(execution);
        } catch (Exception ex) {
            // Any Exception yields its message as the result in place of the value, so callers
            // receive error text through the same return path; an exception without a message
            // yields null.
            return ex.getMessage();
        }

    }

}
