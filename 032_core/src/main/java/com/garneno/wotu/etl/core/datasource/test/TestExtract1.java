/*
 * A test extract source that, in one synchronous call, builds three rows and passes them to the
 * load callback as a single batch tagged as a full extract. Each row is a separate map with the
 * same four entries: an UPDATE operation on table DEPT for DEPTNO 1818. Because all three rows
 * carry the same key values, downstream loading sees the same update three times in one batch. The
 * DSL is stored but never read here.
 */
package com.garneno.wotu.etl.core.datasource.test;

import com.google.common.collect.Lists;
import com.garneno.wotu.etl.core.datasource.jdbc.ExtractType;
import com.garneno.wotu.etl.core.job.JobContext;
import com.garneno.wotu.etl.core.job.LoadData;
import com.garneno.wotu.etl.core.schema.extract.AbstractExtract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class TestExtract1 extends AbstractExtract<TestExtract1Dsl> {


    private final TestExtract1Dsl dsl;

    public TestExtract1(TestExtract1Dsl dsl, JobContext<TestExtract1Dsl> context) {
        super(dsl, context);
        this.dsl = dsl;
    }

    @Override
    public void extract(BiConsumer<LoadData, java.util.Map<String, Object>> loadDataFuc, Consumer<Throwable> syncEndCallback) {
        // Built fresh on each call, so repeated calls emit identical batches.
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("operateType", "UPDATE");
        map.put("DEPTNO", "1818");
        map.put("DNAME", "张三");
        map.put("tableName", "DEPT");
        list.add(map);

        Map<String, Object> map1 = new HashMap<>();
        map1.put("operateType", "UPDATE");
        map1.put("DEPTNO", "1818");
        map1.put("DNAME", "张三");
        map1.put("tableName", "DEPT");
        list.add(map1);

        Map<String, Object> map2 = new HashMap<>();
        map2.put("operateType", "UPDATE");
        map2.put("DEPTNO", "1818");
        map2.put("DNAME", "张三");
        map2.put("tableName", "DEPT");
        list.add(map2);
        // Guava copies the three map references into a new list, so the batch holds three rows,
        // not one nested list.
        LoadData loadData = new LoadData(Lists.newArrayList(list));
        // The tag is the name of ExtractType.full, unlike TestExtract's literal "test".
        loadDataFuc.accept(loadData, java.util.Collections.singletonMap("ExtractType", ExtractType.full.name()));
    }


}
