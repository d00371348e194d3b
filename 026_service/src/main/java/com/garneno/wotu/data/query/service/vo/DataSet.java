/*
 * Holds named result tables in a LinkedHashMap, so iteration follows insertion order. getTables
 * returns the live map, and executeDataSet fills it by putting tables into it directly.
 */
package com.garneno.wotu.data.query.service.vo;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class DataSet implements Serializable {

    private LinkedHashMap<String, DataTable> tables = new LinkedHashMap<String, DataTable>();

    public LinkedHashMap<String, DataTable> getTables()
    {
        return tables;
    }

    public void setTables(LinkedHashMap<String, DataTable> tables)
    {
        this.tables = tables;
    }

    public DataSet() {}
    public DataSet(LinkedHashMap<String, DataTable> tables) {
        this.tables = tables;
    }
}
