/*
 * Builds named data-source definitions from Groovy closures. Each method creates a fresh JDBC or
 * Kafka definition, runs the caller's closure against it, and registers the filled object with the
 * shared DatasourceManager under the given key. Both methods return this, so calls chain.
 */
package com.garneno.wotu.etl.core.model;

import com.garneno.wotu.etl.core.DatasourceManager;
import com.garneno.wotu.etl.core.datasource.es.KafkaDataSourceDsl;
import com.garneno.wotu.etl.core.datasource.jdbc.JdbcDataSourceDsl;

import groovy.lang.Closure;
import groovy.lang.DelegatesTo;

import org.codehaus.groovy.runtime.DefaultGroovyMethods;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataSourceDsl {

    private static final Logger log = LoggerFactory.getLogger(DataSourceDsl.class);

    public DataSourceDsl jdbc(String dataSourceKey, @DelegatesTo(value = JdbcDataSourceDsl.class) Closure<JdbcDataSourceDsl> closure) {
        JdbcDataSourceDsl dsl = new  JdbcDataSourceDsl();
        // with() makes the new object the closure's delegate, so bare property and method calls
        // inside the closure configure it before it is registered.
        DefaultGroovyMethods.with(dsl,closure);
        DatasourceManager.INSTANCE.addDataSource(dataSourceKey,dsl);
        return this;
    }
    public DataSourceDsl kafka(String dataSourceKey, @DelegatesTo(value = KafkaDataSourceDsl.class) Closure<KafkaDataSourceDsl> closure) {
        KafkaDataSourceDsl  dsl = new KafkaDataSourceDsl();
        DefaultGroovyMethods.with(dsl,closure);
        DatasourceManager.INSTANCE.addDataSource(dataSourceKey,dsl);
        return this;
    }
}
