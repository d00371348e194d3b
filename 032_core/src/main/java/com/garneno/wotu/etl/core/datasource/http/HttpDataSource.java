/*
 * Keeps a data source name and its copied configuration, and runs callbacks against an
 * OkHttpClient.
 */
package com.garneno.wotu.etl.core.datasource.http;

import com.garneno.wotu.etl.core.datasource.AbstractDataSource;
import com.garneno.wotu.etl.core.utils.CopyConfigUtils;

import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

import okhttp3.OkHttpClient;

@Slf4j
public class HttpDataSource extends AbstractDataSource {

    private final String dataSourceId;
    private final HttpDataSourceDsl HttpConfig;

    public HttpDataSource(String dataSourceKey, HttpDataSourceDsl dsl) {
        this.HttpConfig = CopyConfigUtils.copyConfig(dsl);
        // "%s" turns a null key into the text "null".
        this.dataSourceId = String.format("%s", dataSourceKey);
    }

    @Override
    public String getDataSourceId() {
        return this.dataSourceId;
    }

    public void execute(Consumer<OkHttpClient> callback) {
        // Each call builds a new OkHttpClient with default settings and runs the callback on the
        // caller's thread.
        OkHttpClient client =  new OkHttpClient();
        callback.accept(client);
    }
}
