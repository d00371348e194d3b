/*
 * Makes named-parameter lookup ignore case by lower-casing each name with Locale.ROOT, both when a
 * value is stored and when it is looked up. As a result, the parent map only holds lower-case
 * keys. Every add and lookup override sends its name through key before delegating to the parent.
 */
package com.garneno.wotu.data.query.service.namedparam;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

/**
 * A MapSqlParameterSource whose parameter names match regardless of case: ":ProdNo" in the SQL
 * finds a value added as "PRODNO".
 */
public class IgnoreCaseMapSqlParameterSource extends MapSqlParameterSource {

    /**
     * Locale.ROOT keeps the lowering independent of the default locale. A null name reaches the
     * parent as null.
     */
    private static String key(String paramName) {
        return paramName == null ? null : paramName.toLowerCase(Locale.ROOT);
    }

    @Override
    public MapSqlParameterSource addValue(String paramName, Object value) {
        return super.addValue(key(paramName), value);
    }

    @Override
    public MapSqlParameterSource addValue(String paramName, Object value, int sqlType) {
        return super.addValue(key(paramName), value, sqlType);
    }

    @Override
    public MapSqlParameterSource addValue(String paramName, Object value, int sqlType, String typeName) {
        return super.addValue(key(paramName), value, sqlType, typeName);
    }

    @Override
    public MapSqlParameterSource addValues(Map<String, ?> values) {
        // A null map is passed on unchanged, so the parent decides what null means.
        if (values == null) {
            return super.addValues(null);
        }
        // A LinkedHashMap keeps the caller's order. Names that differ only in case, such as
        // "ProdNo" and "PRODNO", collapse to "prodno", and the one met later in iteration wins.
        Map<String, Object> lowered = new LinkedHashMap<>();
        values.forEach((name, value) -> lowered.put(key(name), value));
        return super.addValues(lowered);
    }

    @Override
    public boolean hasValue(String paramName) {
        return super.hasValue(key(paramName));
    }

    @Override
    public Object getValue(String paramName) {
        return super.getValue(key(paramName));
    }

    @Override
    public int getSqlType(String paramName) {
        return super.getSqlType(key(paramName));
    }

    @Override
    public String getTypeName(String paramName) {
        return super.getTypeName(key(paramName));
    }
}
