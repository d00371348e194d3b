/*
 * Plain mutable holder pairing a task id with a variables map. The map reference is stored exactly
 * as passed, so any later changes the caller makes to that map show through getVariables.
 */
package com.garneno.wotu.bpm.event;

import java.util.Map;

public class TaskCompleteEvent {

    private String taskId;

    private Map<String, Object> variables;

    public String getTaskId() {
        return this.taskId;
    }

    public Map<String, Object> getVariables() {
        return this.variables;
    }

    public void setTaskId(final String taskId) {
        this.taskId = taskId;
    }

    public void setVariables(final Map<String, Object> variables) {
        this.variables = variables;
    }

    public TaskCompleteEvent(final String taskId, final Map<String, Object> variables) {
        this.taskId = taskId;
        this.variables = variables;
    }

    public TaskCompleteEvent() {
    }
}
