package com.garneno.wotu.auth.core.route;

import lombok.Data;

/**
 * Where a Dubbo call goes.
 */
public class DubboRoute {

    /**
     * A provided interface; its toString keys the generic-service cache.
     */
    @Data
    public static class DubboProvider {
        private String interfaceName;
        private String group;
        private String version;
    }
}
