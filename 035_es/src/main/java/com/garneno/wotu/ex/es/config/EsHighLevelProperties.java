/*
 * Binds properties under the jzt.es prefix into one bean with the ES endpoint, keep-alive,
 * timeouts and nested HTTP pool limits; Lombok generates the accessors the binder calls.
 */
package com.garneno.wotu.ex.es.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "jzt.es")
public class EsHighLevelProperties {

    /**
     * A Boolean wrapper with no default, so it stays null when unset.
     */
    private Boolean enableExEs;

    /**
     * ES 集群地址
     */
    private String host;

    /**
     * ES集群端口
     */
    private Integer port;

    /**
     * APM
     */
    private String highLevelAddress;

    /**
     * 默认3分钟
     */
    private Integer keepAliveStrategy = 3 * 60 * 1000;

    /**
     * Created eagerly so pool defaults of 300 apply even when no http keys are set.
     */
    private Http http = new Http();

    /**
     * 请求连接的超时时间， 默认10秒
     */
    private int connTimeout = 10000;

    /**
     * 请求获取数据的超时时间, 默认10秒
     */
    private int readTimeout = 10000;

    @Data
    public static class Http {

        /**
         * 最大连接数
         */
        private int maxConn = 300;

        /**
         * 设置每个路由的最大连接
         */
        private int maxConnPerRoute = 300;

    }

}
