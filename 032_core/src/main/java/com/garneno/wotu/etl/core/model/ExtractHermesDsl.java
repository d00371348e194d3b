/*
 * Extract step whose type tag is always HERMES and whose identity is the key set through the
 * fluent setters. It also inherits the lifecycle hook lists from TransformContainer.
 */
package com.garneno.wotu.etl.core.model;

public class ExtractHermesDsl extends TransformContainer  implements Extract {

    String key ;

    String table ;

    String queuePrefix ;

    String[] care ;

    String dataSource ;

    @Override
    public String getType() {
        return HERMES;
    }

    @Override
    public String getKey() {
        return key;
    }

    public ExtractHermesDsl key(String key) {
        this.key = key;
        return this ;
    }

    public ExtractHermesDsl table(String table) {
        this.table = table;
        return this ;
    }

    public ExtractHermesDsl queuePrefix(String queuePrefix) {
        this.queuePrefix = queuePrefix;
        return this ;
    }

    /**
     * The varargs array is stored as given, so an array passed in directly is shared with the
     * caller rather than copied.
     */
    public ExtractHermesDsl care(String... care) {
        this.care = care;
        return this ;
    }

    public ExtractHermesDsl dataSource(String dataSource) {
        this.dataSource = dataSource;
        return this ;
    }
}
