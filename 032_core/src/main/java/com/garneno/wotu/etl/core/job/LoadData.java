/*
 * One batch of rows wrapped in a JsonArrayWrapper. getSize is the wrapper's size.
 */
package com.garneno.wotu.etl.core.job;

import com.garneno.wotu.JsonArrayWrapper;

import java.util.List;

/**
 * 一批在 extract / transform / load 之间传递的数据
 */
public class LoadData {
    private final JsonArrayWrapper data;

    public LoadData(List<?> data) {
        this.data = new JsonArrayWrapper(data);
    }

    public JsonArrayWrapper getData() {
        return data;
    }

    public int getSize() {
        return data.size();
    }
}
