/*
 * Configures TestExtract with a fixed type "test", a key that TestExtract logs on each row, and a
 * work limit, both set fluently.
 */
package com.garneno.wotu.etl.core.datasource.test;

import com.garneno.wotu.etl.core.model.Extract;

public class TestExtractDsl implements Extract {

    String key;
    /**
     * Defaults to 3; the setter below replaces it as given, null included.
     */
    Integer workLimit = 3;

    @Override
    public String getType() {
        return "test";
    }

    @Override
    public String getKey() {
        return key;
    }

    public TestExtractDsl key(String key) {
        this.key = key;
        return this;
    }

    public TestExtractDsl workLimit(Integer workLimit) {
        this.workLimit = workLimit;
        return this;
    }
}
