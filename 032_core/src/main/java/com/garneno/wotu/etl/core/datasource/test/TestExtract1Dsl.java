/*
 * Configures TestExtract1 with a fixed type "test1" and a key set fluently.
 */
package com.garneno.wotu.etl.core.datasource.test;

import com.garneno.wotu.etl.core.model.Extract;

public class TestExtract1Dsl implements Extract {

    String key;


    @Override
    public String getType() {
        return "test1";
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Returns this so calls can be chained; key stays null until set.
     */
    public TestExtract1Dsl key(String key) {
        this.key = key;
        return this;
    }
}
