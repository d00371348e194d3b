package com.garneno.wotu.es;

import io.searchbox.client.JestClientFactory;
import io.searchbox.client.config.HttpClientConfig;

/**
 * A Jest client factory for one Elasticsearch address.
 */
public class EsClientFactory extends JestClientFactory {

    public EsClientFactory(String address) {
        setHttpClientConfig(new HttpClientConfig.Builder(address).multiThreaded(true).build());
    }
}
