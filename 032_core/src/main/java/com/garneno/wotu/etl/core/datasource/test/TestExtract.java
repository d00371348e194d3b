/*
 * A test extract source that, on each extract call, starts a new thread which emits one
 * single-column row per second to the load callback, without end. The thread reads the DSL key and
 * the job logger through the owning TestExtract, and keeps its own counter, so each call gets a
 * counter that starts fresh.
 */
package com.garneno.wotu.etl.core.datasource.test;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garneno.wotu.etl.core.job.JobContext;
import com.garneno.wotu.etl.core.job.LoadData;
import com.garneno.wotu.etl.core.schema.extract.AbstractExtract;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import java.util.LinkedHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class TestExtract extends AbstractExtract<TestExtractDsl> {


    private final TestExtractDsl dsl;

    public TestExtract(TestExtractDsl dsl, JobContext<TestExtractDsl> context) {
        super(dsl, context);
        this.dsl = dsl;
    }

    @Override
    public void extract(BiConsumer<LoadData, java.util.Map<String, Object>> loadDataFuc, Consumer<Throwable> syncEndCallback) {
        // Returns at once; rows reach loadDataFuc on the new thread, so the callback must tolerate
        // being called off the caller's thread.
        new Thread(new TestExtractThread(this, loadDataFuc, syncEndCallback)).start();
    }

    @RequiredArgsConstructor
    static class TestExtractThread implements Runnable {
        final TestExtract testExtract;
        final BiConsumer<LoadData, java.util.Map<String, Object>> loadDataFuc;
        final Consumer<Throwable> syncEndCallback;
        /**
         * Per-thread counter, read and written only by this runnable's loop.
         */
        int tmp = 0;

        /**
         * An interrupt during the sleep rethrows InterruptedException unchecked, which is what
         * ends the loop.
         */
        @SneakyThrows
        @Override
        public void run() {

            // Emits one row per second, forever
            while (true) {
                testExtract.getContext().getJobLogger().info("print {} tmp={}",
                        testExtract.dsl.getKey(), tmp);
                // Incremented after logging, so the first pass logs tmp=0 but emits a row with
                // tmp=1, then tmp=2 one second later.
                tmp = tmp + 1;
                LinkedHashMap<Object, Object> row = Maps.newLinkedHashMap();
                row.put("tmp", tmp);
                LoadData loadData = new LoadData(Lists.newArrayList(row));
                loadDataFuc.accept(loadData, java.util.Collections.singletonMap("ExtractType", "test"));
                Thread.sleep(1000L);
            }

        }
    }
}
