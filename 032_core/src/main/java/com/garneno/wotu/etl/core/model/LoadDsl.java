/*
 * Collects load steps for one schema. Each method builds a JDBC, Kafka or HTTP load object, runs
 * the closure against it, and appends it to the schema's loads list in call order.
 */
package com.garneno.wotu.etl.core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garneno.wotu.etl.core.datasource.es.KafkaLoadDsl;
import com.garneno.wotu.etl.core.datasource.http.HttpLoadDsl;
import com.garneno.wotu.etl.core.datasource.jdbc.JdbcLoadDsl;

import groovy.lang.Closure;
import groovy.lang.DelegatesTo;

import org.codehaus.groovy.runtime.DefaultGroovyMethods;

public class LoadDsl {

    @JsonIgnore
    final SchemaDsl shcmea ;

    LoadDsl(SchemaDsl shcmea){
        this.shcmea = shcmea ;
    }

    public LoadDsl jdbc(@DelegatesTo(value = JdbcLoadDsl.class)Closure<JdbcLoadDsl> closure){
        JdbcLoadDsl jdbcDsl =  new JdbcLoadDsl();
        // The object is added only after the closure returns, so an exception inside the closure
        // leaves the loads list unchanged.
        DefaultGroovyMethods.with(jdbcDsl,closure);
        shcmea.loads.add(jdbcDsl) ;
        return this ;
    }
    public LoadDsl kafka(@DelegatesTo(value = KafkaLoadDsl.class)Closure<KafkaLoadDsl> closure){
        KafkaLoadDsl dsl =  new KafkaLoadDsl();
        DefaultGroovyMethods.with(dsl,closure);
        shcmea.loads.add(dsl) ;
        return this ;
    }
    public LoadDsl http(@DelegatesTo(value = HttpLoadDsl.class)Closure<HttpLoadDsl> closure){
        HttpLoadDsl dsl =  new HttpLoadDsl();
        DefaultGroovyMethods.with(dsl,closure);
        shcmea.loads.add(dsl) ;
        return this ;
    }


}
