/*
 * Base of the data sources. Each subclass reports its own id.
 */
package com.garneno.wotu.etl.core.datasource;

/**
 * 数据源基类
 */
public abstract class AbstractDataSource {

    public abstract String getDataSourceId();
}
