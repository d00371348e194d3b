package com.garneno.wotu.stubs;

/**
 * Stands in for Huawei Cloud OBS (object storage), as called by the esdk-obs-java client with an
 * IP endpoint (path-style requests, OBS auth negotiated through ?apiversion). Arguments: port and
 * the access key callers sign with.
 */
public class HuaweiObsStandIn {
    public static void main(String[] args) throws Exception {
        new ObjectStoreStandIn("x-obs-", args[1]).start(Integer.parseInt(args[0]));
    }
}
