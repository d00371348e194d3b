/*
 * Collects extract steps for one schema. Each method builds a new step object, lets the caller's
 * closure configure it, then appends it to the owning schema's extracts list. Steps keep call
 * order, and repeated calls add further entries rather than replacing earlier ones.
 */
package com.garneno.wotu.etl.core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garneno.wotu.etl.core.datasource.cron.CronExtractDsl;
import com.garneno.wotu.etl.core.datasource.jdbc.JdbcExtractDsl;
import com.garneno.wotu.etl.core.datasource.kafka.KafkaExtractDsl;

import groovy.lang.Closure;
import groovy.lang.DelegatesTo;

import org.codehaus.groovy.runtime.DefaultGroovyMethods;

public class ExtractDsl {

    /**
     * Back-reference to the owning schema, kept out of JSON because the schema already holds the
     * collected steps.
     */
    @JsonIgnore
    final SchemaDsl shcmea ;

    ExtractDsl(SchemaDsl shcmea){
        this.shcmea = shcmea ;
    }

    public ExtractDsl jdbc(@DelegatesTo(value = JdbcExtractDsl.class) Closure<JdbcExtractDsl> closure){
        JdbcExtractDsl jdbcDsl =  new JdbcExtractDsl();
        DefaultGroovyMethods.with(jdbcDsl,closure);
        shcmea.extracts.add(jdbcDsl) ;
        return this ;
    }
    public ExtractDsl cron(@DelegatesTo(value = CronExtractDsl.class) Closure<CronExtractDsl> closure){
        CronExtractDsl dsl =  new CronExtractDsl();
        DefaultGroovyMethods.with(dsl,closure);
        shcmea.extracts.add(dsl) ;
        return this ;
    }
    public ExtractDsl kafkaExtract(@DelegatesTo(value = KafkaExtractDsl.class) Closure<KafkaExtractDsl> closure) {
        KafkaExtractDsl dsl =  new KafkaExtractDsl();
        DefaultGroovyMethods.with(dsl,closure);
        shcmea.extracts.add(dsl) ;
        return this ;
    }

}
