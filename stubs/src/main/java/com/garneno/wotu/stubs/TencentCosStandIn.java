package com.garneno.wotu.stubs;

/**
 * Stands in for Tencent Cloud COS (object storage), as called by the cos_api client set to one
 * path-style address (host:port/bucket) over http, including the presigned GET URLs it signs.
 * Arguments: port and the access key callers sign with.
 */
public class TencentCosStandIn {
    public static void main(String[] args) throws Exception {
        new ObjectStoreStandIn("x-cos-", args[1]).start(Integer.parseInt(args[0]));
    }
}
