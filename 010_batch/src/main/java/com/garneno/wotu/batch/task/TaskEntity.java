package com.garneno.wotu.batch.task;

/**
 * A unit of work: its id (which picks the slot), its priority and the LogicRunner class that runs
 * it.
 */
public class TaskEntity {
    private String id;
    private TaskPriority priority = TaskPriority.Normal;
    private String runner;

    public TaskEntity() {
    }

    public TaskEntity(String id, TaskPriority priority, Class<? extends LogicRunner> runner) {
        this.id = id;
        this.priority = priority;
        this.runner = runner.getName();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public TaskPriority getPriority() {
        return priority;
    }

    public void setPriority(TaskPriority priority) {
        this.priority = priority;
    }

    public String getRunner() {
        return runner;
    }

    public void setRunner(String runner) {
        this.runner = runner;
    }
}
