/*
 * Collects transform steps for one schema: condition and jdbc each build a step, configure it
 * through the caller's closure, and append it to the schema's public transforms list.
 */
package com.garneno.wotu.etl.core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garneno.wotu.etl.core.datasource.jdbc.ConditionTransformDsl;
import com.garneno.wotu.etl.core.datasource.jdbc.JdbcTransformDsl;

import groovy.lang.Closure;
import groovy.lang.DelegatesTo;

import org.codehaus.groovy.runtime.DefaultGroovyMethods;

public class TransformDsl  {

    @JsonIgnore
    final SchemaDsl shcmea ;

    /**
     * Unlike the extract and load helpers, this constructor is public, so code outside the package
     * can bind a helper to any schema.
     */
    public TransformDsl(SchemaDsl shcmea) {
        this.shcmea = shcmea;
    }

    public TransformDsl condition(@DelegatesTo(value = ConditionTransformDsl.class) Closure<ConditionTransformDsl> closure){
        ConditionTransformDsl  jdbcDsl =  new ConditionTransformDsl();
        DefaultGroovyMethods.with(jdbcDsl,closure);
        shcmea.transforms.add(jdbcDsl) ;
        return this ;
    }

    public TransformDsl jdbc(@DelegatesTo(value = JdbcTransformDsl.class) Closure<JdbcTransformDsl> closure){
        JdbcTransformDsl  jdbcDsl =  new JdbcTransformDsl();
        DefaultGroovyMethods.with(jdbcDsl,closure);
        shcmea.transforms.add(jdbcDsl) ;
        return this ;
    }



}
