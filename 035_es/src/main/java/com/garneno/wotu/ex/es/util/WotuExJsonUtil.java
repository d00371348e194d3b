/*
 * Converts between JSON and Java objects with one shared Jackson mapper that maps snake_case JSON
 * names to Java property names and ignores unknown fields.
 */
package com.garneno.wotu.ex.es.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;

public class WotuExJsonUtil {

    private static final ObjectMapper objectMapper = new ObjectMapper();

    static {
        // For example, JSON "user_name" binds to the property userName, and the reverse on output.
        objectMapper.setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE);
        // Extra JSON fields are skipped instead of failing the read.
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

    /**
     * Throws JsonProcessingException when the text is not valid JSON or does not fit clazz.
     */
    public static <T> T transformJsonToEntity(String jsonStr,
                                              Class<T> clazz) throws JsonProcessingException {
        return objectMapper.readValue(jsonStr, clazz);
    }

    public static <T> String transformEntityToJson(T t) throws JsonProcessingException {
        return objectMapper.writeValueAsString(t);
    }
}
