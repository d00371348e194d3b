/*
 * Groups JDBC result rows into fixed-size batches and hands each full batch to a consumer, so a
 * large result set never has to sit in memory as one list. The inherited processRow(ResultSet)
 * fills in the column count and names and the running row count, then calls the per-row override
 * here. Each row becomes a column-name map that ignores case. Rows build up in a buffer until
 * batchSize is reached. The caller must call processEnd after the last row, or a partial final
 * batch is never delivered.
 */
package com.garneno.wotu.etl.core.datasource.jdbc;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.springframework.jdbc.core.RowCountCallbackHandler;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.util.LinkedCaseInsensitiveMap;

public class BatchDataReaderCallback extends RowCountCallbackHandler {

    // 每批次读取xx条数据
    private final int batchSize;
    // 每一批次的数据回调处理
    private final Consumer<BatchData> consumer;
    // 在批次大小内的数据缓存
    private List<Map<String, Object>> rowDataList;

    public BatchDataReaderCallback(int batchSize, Consumer<BatchData> consumer) {
        // A batch size of zero or less falls back to 200, so passing 0 gives batches of 200 rows.
        this.batchSize = batchSize <= 0 ? 200 : batchSize;
        this.consumer = consumer;
        this.rowDataList = new ArrayList<>(this.batchSize);
    }

    /**
     * Synchronized with processEnd because both read and replace the same buffer. Each map uses
     * the column names the parent class collected, and the emitted BatchData carries the handler's
     * running row count at that moment.
     */
    @Override
    protected synchronized void processRow(ResultSet rs, int rowNum) throws SQLException {
        LinkedCaseInsensitiveMap map = new LinkedCaseInsensitiveMap(getColumnCount());
        for (int i = 0; i < getColumnCount(); i++) {
            assert getColumnNames() != null;
            String column = getColumnNames()[i];
            // JDBC column indexes start at 1, hence i + 1. Keys ignore case, so putIfAbsent keeps
            // only the first of two columns whose names differ only in case.
            map.putIfAbsent(column, getColumnValue(rs, i + 1));
        }
        rowDataList.add(map);

        if (rowDataList.size() >= batchSize) {
            consumer.accept(new BatchData(rowDataList, getRowCount()));
            // A new list is made instead of clearing the old one, because the consumer now holds
            // the delivered list.
            rowDataList = new ArrayList<>(batchSize);
        }
    }

    /**
     * Flushes whatever is left after the last row. For example, 450 rows with a batch size of 200
     * give batches of 200, 200, then 50 here. An empty buffer delivers nothing, so the consumer is
     * never called with zero rows.
     */
    public synchronized void processEnd() {
        if (rowDataList.isEmpty()) {
            return;
        }
        consumer.accept(new BatchData(rowDataList, getRowCount()));
        rowDataList = new ArrayList<>();
    }

    private Object getColumnValue(ResultSet rs, int index) throws SQLException {
        return JdbcUtils.getResultSetValue(rs, index);
    }

    /**
     * The rows of one batch, together with the running row count at the moment the batch was
     * emitted.
     */
    public static class BatchData implements Serializable {
        private final List<Map<String, Object>> rowDataList;
        private final int rowCount;

        public BatchData(List<Map<String, Object>> rowDataList, int rowCount) {
            this.rowDataList = rowDataList;
            this.rowCount = rowCount;
        }

        public List<Map<String, Object>> getRowDataList() {
            return rowDataList;
        }

        public int getRowCount() {
            return rowCount;
        }
    }
}
