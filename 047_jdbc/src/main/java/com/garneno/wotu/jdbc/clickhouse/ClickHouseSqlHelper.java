/*
 * Turns column/value maps into parameterized SQL text and returns it as a Tuple whose v1 is the
 * statement and v2 the bind values. In each method placeholders and values are appended in the
 * same keySet loop, so value order always matches the ? order, whatever order the map iterates in.
 * Names of the database, table and columns are written into the text, while values are bound.
 * Update and delete use the "alter table ... update/delete" form; callers in ClickHouseDao reject
 * empty inputs before these methods run.
 */
package com.garneno.wotu.jdbc.clickhouse;

import com.google.common.base.Joiner;
import com.garneno.wotu.Tuple;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClickHouseSqlHelper {

    public static Tuple<String, List> getQuerySqlAndValues(String db, String tableName, List<String> colums, Map wheres) {
        // Null or empty columns select "*"; ["a","b"] gives "a,b".
        String columnString = (colums == null || colums.size() == 0) ? "*" : Joiner.on(",").join(colums);
        List<String> wherePrepareList = new ArrayList<>();
        List<Object> valueList = new ArrayList<>();
        if (wheres != null && wheres.size() > 0) {
            for (Object key : wheres.keySet()) {
                wherePrepareList.add(key + "=?");
                valueList.add(wheres.get(key));
            }
        }
        // With wheres {a:1,b:2} on db "d", table "t" the result is "select * from d.t where a=?
        // and b=?" with values [1,2]; with no wheres it is "select * from d.t " (trailing space).
        String whereString = wherePrepareList.size() == 0 ? "" : "where " + Joiner.on(" and ").join(wherePrepareList);

        String sql = String.format("select %s from %s.%s %s", columnString, db, tableName, whereString);

        return new Tuple<>(sql, valueList);
    }

    public static Tuple<String, List> getInsertSqlAndValues(String db, String tableName, Map value) {
        List<Object> fieldList = new ArrayList<>();
        List<String> prepareList = new ArrayList<>();
        List<Object> valueList = new ArrayList<>();
        if (value != null && value.size() > 0) {
            for (Object key : value.keySet()) {
                fieldList.add(key);
                prepareList.add("?");
                valueList.add(value.get(key));
            }
        }

        // For {id:1,name:"x"} this gives "insert into d.t(id,name) values(?,?)" with values
        // [1,"x"].
        String sql = String.format("insert into %s.%s(%s) values(%s)", db, tableName, Joiner.on(",").join(fieldList), Joiner.on(",").join(prepareList));

        return new Tuple<>(sql, valueList);
    }

    public static Tuple<String, List> getBatchInsertSqlAndValues(String db, String tableName, List<Map> values) {
        List<Object> fieldList = new ArrayList<>();
        List<String> prepareList = new ArrayList<>();
        List<Object> valueList = new ArrayList<>();
        if (values != null && values.size() > 0) {
            // Columns come only from the first row; later rows are read by those keys, so their
            // extra keys are ignored and missing ones bind null.
            for (Object key : values.get(0).keySet()) {
                fieldList.add(key);
            }
            // Two rows {a:1,b:2} and {a:3,b:4} give "insert into d.t(a,b) values (?,?),(?,?)" with
            // values [1,2,3,4], row by row.
            for (Map map : values) {
                List<Object> tmpPrepareList = new ArrayList<>();
                for (Object k : fieldList) {
                    tmpPrepareList.add("?");
                    valueList.add(map.get(k));
                }
                prepareList.add("(" + Joiner.on(",").join(tmpPrepareList) + ")");
            }
        }

        String sql = String.format("insert into %s.%s(%s) values %s", db, tableName, Joiner.on(",").join(fieldList), Joiner.on(",").join(prepareList));

        return new Tuple<>(sql, valueList);
    }

    public static Tuple<String, List> getUpdateSqlAndValues(String db, String tableName, Map<String, Object> sets, Map<String, Object> wheres) {

        List<String> setPrepareList = new ArrayList<>();
        List<String> wherePrepareList = new ArrayList<>();
        List<Object> valueList = new ArrayList<>();
        // Set values are added before where values because the set clause comes first in the SQL
        // text.
        if (sets != null && sets.size() > 0) {
            for (Object key : sets.keySet()) {
                setPrepareList.add(key + "=?");
                valueList.add(sets.get(key));
            }
        }
        if (wheres != null && wheres.size() > 0) {
            for (Object key : wheres.keySet()) {
                wherePrepareList.add(key + "=?");
                valueList.add(wheres.get(key));
            }
        }

        // Sets {x:5} and wheres {id:1} give "alter table d.t update x=? where id=?" with values
        // [5,1].
        String sql = String.format("alter table %s.%s update %s where %s", db, tableName, Joiner.on(",").join(setPrepareList), Joiner.on(" and ").join(wherePrepareList));

        return new Tuple<>(sql, valueList);
    }

    public static Tuple<String, List> getDeleteSqlAndValues(String db, String tableName, Map<String, Object> wheres) {

        List<String> wherePrepareList = new ArrayList<>();
        List<Object> valueList = new ArrayList<>();

        if (wheres != null && wheres.size() > 0) {
            for (Object key : wheres.keySet()) {
                wherePrepareList.add(key + "=?");
                valueList.add(wheres.get(key));
            }
        }

        // Wheres {id:1} give "alter table d.t delete where id=?" with values [1].
        String sql = String.format("alter table %s.%s delete where %s", db, tableName, Joiner.on(" and ").join(wherePrepareList));

        return new Tuple<>(sql, valueList);
    }
}
