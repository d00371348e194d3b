package com.garneno.wotu.file.uploadTencent;

import com.qcloud.cos.endpoint.EndpointBuilder;

/**
 * Addresses every bucket under one host:port, as host:port/bucket, for a COS service that is not
 * reached through per-bucket host names.
 */
public class PathStyleEndpointBuilder implements EndpointBuilder {
    private final String endpoint;

    public PathStyleEndpointBuilder(String endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public String buildGeneralApiEndpoint(String bucketName) {
        return endpoint + "/" + bucketName;
    }

    @Override
    public String buildGetServiceApiEndpoint() {
        return endpoint;
    }
}
