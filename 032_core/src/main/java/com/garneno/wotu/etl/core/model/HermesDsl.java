/*
 * Holds Hermes settings set through package-private fluent setters, each storing one value and
 * returning this for chaining. It inherits the hook lists of TransformContainer.
 */
package com.garneno.wotu.etl.core.model;

public class HermesDsl extends TransformContainer {

    private String dataSource ;
    private String table ;
    private String queuePrefix ;
    private String[] care ;
    private String[] extract ;

    HermesDsl  dataSource(String dataSource){
        this.dataSource = dataSource ;
        return this;
    }
    HermesDsl table(String table){
        this.table = table ;
        return this;
    }
    HermesDsl queuePrefix(String queuePrefix){
        this.queuePrefix = queuePrefix ;
        return this;
    }
    HermesDsl care(String... field){
        care = field;
        return this;
    }
    /**
     * A later call replaces the whole array, so values from earlier calls do not accumulate.
     */
    HermesDsl extract(String...value){
        extract = value ;
        return  this ;
    }

}
