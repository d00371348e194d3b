package com.garneno.wotu.data.schemalessdb.object;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * Scan condition: a filter expression with the values of its placeholders (":name") in params.
 */
@Data
public class ScanCondition {

    private String filterExpression;

    private Map<String, Object> params = new HashMap<>();
}
