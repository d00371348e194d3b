/*
 * Builds a Redis cluster client from a fixed list of six host:port entries, splitting each into a
 * node and returning a new JedisCluster on every call.
 */
package com.garneno.wotu.etl.core.datasource.redis.redisCluster;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Configuration;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;

@Configuration
public class JedisClient {

    /**
     * Each call creates a fresh JedisCluster, so callers own the instance it returns.
     */
    public JedisCluster getJedisCluster() {
        List<String> NodeList = new ArrayList<>();
        NodeList.add("10.4.9.190:7000");
        NodeList.add("10.4.9.190:7001");
        NodeList.add("10.4.9.190:7002");
        NodeList.add("10.4.9.190:7003");
        NodeList.add("10.4.9.190:7004");
        NodeList.add("10.4.9.190:7005");
        String[] cluster = NodeList.toArray(new String[0]);
        Set<HostAndPort> nodes = new HashSet<>();
        // 每个节点按 host:port 拆分
        for (String node : cluster) {
            // An entry without a colon would throw on host[1], and a non-numeric port makes
            // parseInt throw.
            String[] host = node.split(":");
            nodes.add(new HostAndPort(host[0], Integer.parseInt(host[1])));
        }
        // The second argument is the Jedis timeout in milliseconds; the set drops duplicate nodes.
        return new JedisCluster(nodes, 6000);
    }
}
