package com.garneno.wotu.ex.redis.config;

import java.util.ArrayList;
import java.util.List;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.ClusterServersConfig;
import org.redisson.config.Config;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@ConditionalOnProperty("spring.redis.cluster.nodes")
@Configuration
@EnableConfigurationProperties({WotuRedisConfigProperties.class})
public class WotuRedissonConfig {
    // Seconds a caller waits to acquire a lock in WotuRedissonBusinessLock before giving up.
    public static final Integer TRY_LOCK_SECONDS = 30;

    @Bean()
    public RedissonClient getRedisson(WotuRedisConfigProperties wotuRedisConfigProperties) {
        List<String> clusterNodes = new ArrayList<>();
        for (int i = 0; i < wotuRedisConfigProperties.getCluster().getNodes().size(); i++) {
            clusterNodes.add("redis://" + wotuRedisConfigProperties.getCluster().getNodes().get(i));
        }

        Config config = new Config();
        // A lock taken without a lease time is held for 30 seconds and renewed by Redisson's
        // watchdog while its holder is alive. If the holder dies, the lock frees itself within
        // that time.
        config.setLockWatchdogTimeout(30 * 1000);
        ClusterServersConfig clusterServersConfig = config.useClusterServers()
                .addNodeAddress(clusterNodes.toArray(new String[clusterNodes.size()]));
        clusterServersConfig.setPassword(wotuRedisConfigProperties.getPassword());
        return Redisson.create(config);
    }
}
