/*
 * Holds the key that addresses one item: a named primary key and an optional named sort key, each
 * kept as a name and value pair. Values are plain Object and are stored as given, with no checks.
 */
package com.garneno.wotu.data.schemalessdb.object;

public class KeyTuple {
    String primaryKeyName;
    Object primaryKeyValue;
    String sortKeyName;
    Object sortKeyValue;

    /**
     * Sets the name and value in one call, so the pair is not left half set.
     */
    public void setPrimaryKey(String primaryKeyName, Object primaryKeyValue) {
        this.setPrimaryKeyName(primaryKeyName);
        this.setPrimaryKeyValue(primaryKeyValue);
    }

    /**
     * If this is never called, both sort fields stay null.
     */
    public void setSortKey(String sortKeyName, Object sortKeyValue) {
        this.setSortKeyName(sortKeyName);
        this.setSortKeyValue(sortKeyValue);
    }

    public String getPrimaryKeyName() {
        return primaryKeyName;
    }

    public void setPrimaryKeyName(String primaryKeyName) {
        this.primaryKeyName = primaryKeyName;
    }

    public String getSortKeyName() {
        return sortKeyName;
    }

    public void setSortKeyName(String sortKeyName) {
        this.sortKeyName = sortKeyName;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public void setPrimaryKeyValue(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getSortKeyValue() {
        return sortKeyValue;
    }

    public void setSortKeyValue(Object sortKeyValue) {
        this.sortKeyValue = sortKeyValue;
    }
}
