/*
 * One page of query results. It holds the records of that page, plus the total count, page size
 * and current page number as boxed Longs, which stay null until set.
 */
package com.garneno.wotu.base;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页结果：当前页记录、总数、每页条数、当前页
 */
public class PageVO<T> {

    /**
     * Starts as an empty list rather than null, unless setRecords is later given null.
     */
    private List<T> records = new ArrayList<>();

    private Long total;

    private Long size;

    private Long current;

    public List<T> getRecords() {
        return records;
    }

    public void setRecords(List<T> records) {
        this.records = records;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Long getCurrent() {
        return current;
    }

    public void setCurrent(Long current) {
        this.current = current;
    }
}
