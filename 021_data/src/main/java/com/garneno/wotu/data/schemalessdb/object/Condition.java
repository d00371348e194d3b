package com.garneno.wotu.data.schemalessdb.object;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * Query condition: key condition and optional filter expressions, with the values of their
 * placeholders (":name") in params.
 */
@Data
public class Condition {

    private String keyConditionExpression;

    private String filterExpression;

    private Map<String, Object> params = new HashMap<>();
}
