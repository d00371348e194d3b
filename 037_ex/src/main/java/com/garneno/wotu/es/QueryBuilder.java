package com.garneno.wotu.es;

import java.util.HashMap;
import java.util.Map;

/**
 * A query clause, built as the map written into the request body.
 */
public class QueryBuilder {

    protected Map innerMap = new HashMap();

    public Map build() {
        return this.innerMap;
    }
}
