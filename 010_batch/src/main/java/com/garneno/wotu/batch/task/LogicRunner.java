/*
 * A Runnable that holds and exposes its TaskEntity.
 */
package com.garneno.wotu.batch.task;

public interface LogicRunner extends Runnable {
    void setEntity(TaskEntity entity);

    TaskEntity getEntity();
}
