/*
 * Builds endpoint hosts for the COS client. A general API host comes from the bucket name with the
 * "-YOUR_APP_ID" text removed.
 */
package com.garneno.wotu.middleware.obs.tencent;

import com.qcloud.cos.endpoint.EndpointBuilder;
import com.qcloud.cos.internal.BucketNameUtils;

public class JztEndpointBuilder implements EndpointBuilder {


    @Override
    public String buildGeneralApiEndpoint(String bucketName) {
        BucketNameUtils.validateBucketName(bucketName);
        // replace removes every occurrence, so "images-YOUR_APP_ID" becomes "images" and then
        // "images-obs.storage-host.example".
        String region=bucketName.replace("-YOUR_APP_ID", "");
        // bucketName的格式是： 容器名-appid, 去掉appid后缀后作为endpoint的前缀
        // endpoint的格式是： 前缀-obs.storage-host.example
         return String.format("%s-obs.storage-host.example", region);
    }


    @Override
    public String buildGetServiceApiEndpoint() {
        // The service-listing endpoint is fixed and does not depend on any bucket.
        return "service.cos.myqcloud.com";
    }


}
