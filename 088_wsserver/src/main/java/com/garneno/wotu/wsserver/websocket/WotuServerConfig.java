/*
 * Constants shared by the WebSocket server: the server name, the text charset, the Redis key of
 * the valid-token set and the IP statistics window.
 */
package com.garneno.wotu.wsserver.websocket;

import org.tio.utils.time.Time;

/**
 * WebSocket 服务器常量
 */
public abstract class WotuServerConfig {
    public static final String PROTOCOL_NAME = "showcase";

    public static final String CHARSET = "utf-8";

    public static final String GROUP_ID = "group-test";

    public static final String REDIS_TOKENS = "WOTU_WEBSOCKET_REDIS_TOKENS";

    public interface IpStatDuration {
        /**
         * One window of five minutes (Time.MINUTE_1 times 5); IPSTAT_DURATIONS is the array handed
         * to the server's ipStats.
         */
        public static final Long DURATION_1 = Time.MINUTE_1 * 5;
        public static final Long[] IPSTAT_DURATIONS = new Long[]{DURATION_1};
    }
}
