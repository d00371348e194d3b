package com.garneno.wotu.bpm.utils;

import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * Renders SQL templates (SqlTemplate) given as text; the template sees the map's entries and
 * "sqlUtils" (SqlUtils).
 */
public class VelocityUtils {

    private static final VelocityEngine ENGINE = new VelocityEngine();

    static {
        ENGINE.init();
    }

    public static String generate(String template, Map<String, Object> map) {
        VelocityContext context = new VelocityContext();
        if (map != null) {
            map.forEach(context::put);
        }
        context.put("sqlUtils", SqlUtils.getInstance());
        StringWriter writer = new StringWriter();
        ENGINE.evaluate(context, writer, "bpm-sql", template);
        return writer.toString();
    }
}
