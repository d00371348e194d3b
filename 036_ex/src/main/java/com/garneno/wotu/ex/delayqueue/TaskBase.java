package com.garneno.wotu.ex.delayqueue;

/**
 * A delayed task. Subclasses name their type and do the work in exeTask; the key identifies one
 * task of that type. Tasks are kept in the Redis sorted set getKeyPrefix() and locked under
 * getKeyLockPrefix() + type + ":" + key while they run.
 */
public class TaskBase {
    private String key;

    public String getKeyPrefix() {
        return "DELAY_QUEUE:TASK";
    }

    public String getKeyLockPrefix() {
        return "DELAY_QUEUE:LOCK:";
    }

    public String getTaskType() {
        return getClass().getSimpleName();
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void exeTask() {
    }

    @Override
    public String toString() {
        return getTaskType() + "_" + key;
    }
}
