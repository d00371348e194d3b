/*
 * Holds one query result: metaData lists the columns in select order, and data holds one map per
 * row keyed by column label. Getters return the live lists and setters replace them, so changes
 * made through either affect the table.
 */
package com.garneno.wotu.data.query.service.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataTable implements Serializable {

    private List<MetaData> metaData = new ArrayList<MetaData>();
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

    public List<MetaData> getMetaData()
    {
        return metaData;
    }

    public List<Map<String, Object>> getData()
    {
        return data;
    }

    public void setMetaData(List<MetaData> metaData) { this.metaData = metaData; }

    public void setData(List<Map<String, Object>> data)
    {
        this.data = data;
    }
    public DataTable() {}
    public DataTable(List<MetaData> metaData, List<Map<String, Object>> data) {
        this.metaData = metaData;
        this.data = data;
    }
}
