/*
 * Query request: a list of Filter triples read by EntitySpecificationBuilder, a sort string, and a
 * page number and size. It holds values only and checks none; field, operator and value are
 * validated when the builder parses them.
 */
package com.garneno.wotu.data.jpa.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合查询参数：过滤条件（全部满足）、排序字段（逗号分隔）、页码（从 0 开始）与每页条数
 */
public class SearchTerm {
    /**
     * Starts empty, meaning no filtering; a null set later is also read by the builder as no
     * filters.
     */
    private List<Filter> filters = new ArrayList<>();
    private String sortBy;
    /**
     * page and size default to 0 when not set.
     */
    private int page;
    private int size;

    public List<Filter> getFilters() {
        return filters;
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * 单个过滤条件：属性名、操作符（eq, ne, gt, ge, lt, le, like, in）与值；in 的值以逗号分隔
     */
    public static class Filter {
        private String field;
        private String op;
        /**
         * Always text; the builder converts it to the attribute's type, and for in splits it on
         * commas.
         */
        private String value;

        public String getField() {
            return field;
        }

        public void setField(String field) {
            this.field = field;
        }

        public String getOp() {
            return op;
        }

        public void setOp(String op) {
            this.op = op;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
