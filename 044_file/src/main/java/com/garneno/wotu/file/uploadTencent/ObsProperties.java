package com.garneno.wotu.file.uploadTencent;

import lombok.Data;

/**
 * COS settings under "tencentcloud.obs". httpProtocol and pathStyleEndpoint keep the client's
 * https bucket hosts unless set: with pathStyleEndpoint (host:port), every request and signed URL
 * goes to that address with the bucket as the first path segment.
 */
@Data
public class ObsProperties {
    private String endPoint;
    private String accessKey;
    private String secretKey;
    private int socketTimeout;
    private int connectionTimeout;
    private String bucketName;
    private String erpBucketName;
    private Long tempSignExpireSeconds;
    private String httpProtocol = "https";
    private String pathStyleEndpoint;
}
