package com.garneno.wotu.file.upload.Huawei;

import lombok.Data;

/**
 * One OBS client: its endpoint, keys and bucket.
 */
@Data
public class ObsProperties {
    private String endPoint;
    private String accessKey;
    private String secretKey;
    private String bucketName;
    private Long tempSignExpireSeconds;
}
