/*
 * Creates a new Elasticsearch high-level REST client on each call from a comma-separated address;
 * the properties field must be injected before the first call, since every setting is read from
 * it.
 */
package com.garneno.wotu.ex.es.manage;

import com.garneno.wotu.ex.es.config.EsHighLevelProperties;

import java.util.Arrays;

import org.apache.http.HttpHost;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Builds a RestHighLevelClient for an address ("host:port" or a URL; several separated by commas)
 * with the timeouts, connection limits and keep-alive of jzt.es.*.
 */
public class EsHighLevelClientFactory {

    @Autowired
    private EsHighLevelProperties properties;

    public RestHighLevelClient createRestHighLevelClient(String address) {
        HttpHost[] hosts = Arrays.stream(address.split(",")).map(String::trim).map(HttpHost::create).toArray(HttpHost[]::new);
        // The keep-alive lambda ignores the response and returns the configured value whenever a
        // connection is kept; the client is not stored here, so the caller owns it and must close
        // it.
        return new RestHighLevelClient(RestClient.builder(hosts)
                .setRequestConfigCallback(config -> config
                        .setConnectTimeout(properties.getConnTimeout())
                        .setSocketTimeout(properties.getReadTimeout()))
                .setHttpClientConfigCallback(client -> client
                        .setMaxConnTotal(properties.getHttp().getMaxConn())
                        .setMaxConnPerRoute(properties.getHttp().getMaxConnPerRoute())
                        .setKeepAliveStrategy((response, context) -> properties.getKeepAliveStrategy())));
    }
}
