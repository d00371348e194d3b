/*
 * Immutable record of one buffered log message: a level tag, the finished text and a creation
 * timestamp. JobLogger and JobLoggerProxy create these and add them to job buffers.
 */
package com.garneno.wotu.etl.core.log;

import java.io.Serializable;

public class JobLogItem implements Serializable {
    private final String level;
    private final String content;
    private final long time;

    public JobLogItem(String level, String content) {
        this.level = level;
        this.content = content;
        // The timestamp is wall-clock milliseconds taken when the item is built, not when it is
        // later read.
        this.time = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "JobLogItem(level=" + this.getLevel() + ", content=" + this.getContent() + ", time=" + this.getTime() + ")";
    }

    public String getLevel() {
        return this.level;
    }

    public String getContent() {
        return this.content;
    }

    public long getTime() {
        return this.time;
    }
}
