package com.garneno.wotu.jdbc;

import org.apache.commons.dbutils.BasicRowProcessor;
import org.springframework.util.LinkedCaseInsensitiveMap;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Map;

/**
 * Turns a row into a map from column label to value, in the column order of the query. Labels are
 * looked up ignoring case, and DATETIME values come back as Timestamp, as older drivers gave them.
 */
public class MapRowProcessor extends BasicRowProcessor {
    @Override
    public Map<String, Object> toMap(ResultSet rs) throws SQLException {
        Map<String, Object> result = new LinkedCaseInsensitiveMap<>();
        ResultSetMetaData rsmd = rs.getMetaData();
        for (int i = 1; i <= rsmd.getColumnCount(); i++) {
            Object value = rs.getObject(i);
            result.put(rsmd.getColumnLabel(i), value instanceof LocalDateTime ? Timestamp.valueOf((LocalDateTime) value) : value);
        }
        return result;
    }
}
