/*
 * Turns the list of Agg entries into the aggs map of a search body: build() keys each entry by its
 * name, and each Agg nests at most one child, recursively, under its own aggs key.
 */
package com.garneno.wotu.es;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Aggregations of a search, each with an optional sub-aggregation and an optional page of its
 * buckets (the paging is done on the result).
 */
public class AggBuilder {

    private final List<Agg> aggList = new ArrayList<>();

    public List<Agg> getAggList() {
        return this.aggList;
    }

    public boolean isEmpty() {
        return this.aggList.isEmpty();
    }

    public Map build() {
        Map aggs = new HashMap();
        for (Agg agg : aggList) {
            // A later Agg with a name already used replaces the earlier one, because the map keeps
            // one value per name.
            aggs.put(agg.getAggName(), agg.build());
        }
        return aggs;
    }

    @Data
    public static class Agg {

        private String aggName;

        private Map body = new HashMap();

        private Agg subBucket;

        private PageHelper pageHelper;

        Map build() {
            // Copies body, so adding aggs leaves the stored map unchanged; body {terms:{...}} with
            // a subBucket named sum gives {terms:{...}, aggs:{sum:{...}}}.
            Map map = new HashMap(body);
            if (subBucket != null) {
                Map sub = new HashMap();
                sub.put(subBucket.getAggName(), subBucket.build());
                map.put("aggs", sub);
            }
            return map;
        }
    }

    @Data
    public static class PageHelper {

        private Pagination pagination = new Pagination();
    }

    @Data
    public static class Pagination {

        /**
         * Pages count from 1 by default, with 10 buckets each.
         */
        private int currentPage = 1;

        private int pageSize = 10;
    }
}
