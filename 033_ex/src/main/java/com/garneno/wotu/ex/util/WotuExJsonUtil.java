/*
 * Converts between JSON and Java objects with one shared Jackson ObjectMapper that the static
 * block configures once. Both methods pass JsonProcessingException on to the caller.
 */
package com.garneno.wotu.ex.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;

public class WotuExJsonUtil {

    private static final ObjectMapper objectMapper;
    static {
        objectMapper = new ObjectMapper();
        // A Java property userName maps to the JSON key user_name in both directions, and JSON
        // keys with no matching property are skipped instead of failing.
        objectMapper.setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE);
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

    public static <T> T transformJsonToEntity(String jsonStr, Class<T> clazz) throws JsonProcessingException {

        return objectMapper.readValue(jsonStr, clazz);

    }

    public static <T> String transformEntityToJson(T t) throws JsonProcessingException {

        return objectMapper.writeValueAsString(t);

    }

}
