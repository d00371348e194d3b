package com.garneno.wotu.rpc.dubbo;

/**
 * Dubbo call settings shared by the router.
 */
public class DubboProperties {

    /**
     * Tag of the providers InvokeTagRouter sends calls to; empty or null sends to all.
     */
    public static String invokerTagStr;
}
