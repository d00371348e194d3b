/*
 * Base for closable data sources: close only sets a volatile flag, so isClosed sees the change
 * from any thread.
 */
package com.garneno.wotu.test.datasource;

/**
 * 数据源基类
 */
public abstract class AbstractDataSource implements AutoCloseable {
    protected volatile boolean closed = false;

    @Override
    public void close() throws Exception {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public abstract String getDataSourceId();
}
