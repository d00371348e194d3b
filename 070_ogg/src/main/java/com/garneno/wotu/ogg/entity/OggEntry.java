/*
 * Mutable holder for one replicated row change, filled through setters and read by the SQL helper.
 * It carries a schema-qualified table name, an operation code, column-to-value maps for the row
 * before and after the change, and the names of the key columns that locate the row.
 */
package com.garneno.wotu.ogg.entity;

import java.util.List;
import java.util.Map;

public class OggEntry {
    private String table;
    /**
     * The helper acts only on the codes I, U and D; any other code makes it return 0 without
     * running SQL.
     */
    private String op_type;
    private String type;
    /**
     * The before map supplies delete key values and, when it holds them, the update WHERE values;
     * the after map supplies insert and SET values.
     */
    private Map<String, Object> before;
    private Map<String, Object> after;
    private String pos;
    private Long pk;

    /**
     * These names must match the map keys exactly, because the update path tests membership
     * case-sensitively.
     */
    private List<String> primary_keys;

    public OggEntry() {
    }

    public String getTable() {
        return this.table;
    }

    public String getOp_type() {
        return this.op_type;
    }

    public String getType() {
        return this.type;
    }

    public Map<String, Object> getBefore() {
        return this.before;
    }

    public Map<String, Object> getAfter() {
        return this.after;
    }

    public String getPos() {
        return this.pos;
    }

    public Long getPk() {
        return this.pk;
    }

    public List<String> getPrimary_keys() {
        return this.primary_keys;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public void setOp_type(String op_type) {
        this.op_type = op_type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setBefore(Map<String, Object> before) {
        this.before = before;
    }

    public void setAfter(Map<String, Object> after) {
        this.after = after;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public void setPk(Long pk) {
        this.pk = pk;
    }

    public void setPrimary_keys(List<String> primary_keys) {
        this.primary_keys = primary_keys;
    }
}
