/*
 * Holds one column's properties as an ordered name-to-value map: values go in by name as strings,
 * maps or lists and come back untyped, so callers must check the type.
 */
package com.garneno.wotu.common.bean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class ColumnDynamic {
    private static final Logger log = LoggerFactory.getLogger(ColumnDynamic.class);

    Map<String, Object> columnMap = new LinkedHashMap<String, Object>();

    public ColumnDynamic() {
    }

    /**
     * Returns null when the property was never written.
     */
    public Object read(String property) {
        Object object = columnMap.get(property);
        return object;
    }

    public void write(String property, String value) {
        columnMap.put(property, value);
    }

    public void write(String property, Map map) {
        columnMap.put(property, map);
    }

    public void write(String property, List list) {
        columnMap.put(property, list);
    }

}
