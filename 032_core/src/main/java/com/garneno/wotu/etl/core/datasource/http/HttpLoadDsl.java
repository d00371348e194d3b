/*
 * Holds the configuration of an HTTP load step: the data source name, the target URL and the
 * function that turns a LoadData into the list of maps to post. Values are set through chained
 * fluent methods or plain setters, and getType reports "http". HttpLoad reads the url, datasource
 * and body function from it.
 */
package com.garneno.wotu.etl.core.datasource.http;

import com.garneno.wotu.etl.core.job.JobContext;
import com.garneno.wotu.etl.core.job.LoadData;
import com.garneno.wotu.etl.core.model.Load;
import com.garneno.wotu.etl.core.model.TransformContainer;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public class HttpLoadDsl extends TransformContainer implements Load {

    private String key;
    private String url;
    private String dataSource;
    /**
     * Returns a list per LoadData. HttpLoad joins the lists from all operation keys of one batch
     * into a single JSON array request, so a null return stops the batch.
     */
    private BiFunction<LoadData, JobContext, List<Map<String, Object>>> jsonObject;

    @Override
    public String getType() {
        return "http";
    }

    @Override
    public String getDatasource() {
        return this.dataSource;
    }

    @Override
    public String getKey() {
        return this.key;
    }


    public com.garneno.wotu.etl.core.datasource.http.HttpLoadDsl url(String url) {
        this.url = url;
        return this;
    }

    /**
     * postBody and setJsonObject write the same field, so the last one called wins.
     */
    public com.garneno.wotu.etl.core.datasource.http.HttpLoadDsl postBody(BiFunction<LoadData, JobContext, List<Map<String, Object>>> jsonObject) {
        this.jsonObject = jsonObject;
        return this;
    }
    public com.garneno.wotu.etl.core.datasource.http.HttpLoadDsl dataSource(String dataSource) {
        this.dataSource = dataSource;
        return this;
    }


    public String getUrl() {
        return url;
    }

    public BiFunction<LoadData, JobContext, List<Map<String, Object>>> getJsonObject() {
        return jsonObject;
    }


    /**
     * The key has only this setter and no fluent method.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setJsonObject(BiFunction<LoadData, JobContext, List<Map<String, Object>>> jsonObject) {
        this.jsonObject = jsonObject;
    }
}
