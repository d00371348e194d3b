/*
 * Holds one static JedisCluster built from the redis.ip and redis.password properties. It wraps a
 * few commands so that Redis errors are logged and turned into fallback return values instead of
 * exceptions. init() must run before any other method; until then jedisCluster is null, and the
 * resulting NullPointerException is caught and logged like any other failure.
 */
package com.garneno.wotu.wsserver.redis;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tio.utils.hutool.StrUtil;
import org.tio.utils.jfinal.P;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPoolConfig;

public class RedisUtil {

    private static final Logger logger = LoggerFactory.getLogger(RedisUtil.class);

    /**
     * Shared by all callers and replaced on every init() call.
     */
    private static JedisCluster jedisCluster;

    /**
     * Builds the pool settings, parses the node list and creates the cluster client, with or
     * without a password.
     */
    public static void init() {
        JedisPoolConfig config = new JedisPoolConfig();
        // 连接池最大数量（使用负值表示没有限制）
        config.setMaxTotal(1024);
        // 连接池中的最大空闲连接
        config.setMaxIdle(10);
        // 连接池中的最小空闲连接
        config.setMinIdle(1);
        // 超时时间
        config.setMaxWaitMillis(2000);
        // 借出和归还连接时不检查有效性
        config.setTestOnBorrow(false);
        config.setTestOnReturn(false);

        Set<HostAndPort> jedisClusterNode = new HashSet<>();
        // redis.ip is a comma-separated list of host:port pairs; for example "a:7000,b:7001"
        // yields two nodes.
        String ipStr = P.get("redis.ip");
        if (StrUtil.isBlank(ipStr)) {
            throw new RuntimeException("Redis IP 为空");
        }
        String[] ips = ipStr.split(",");
        for (String ip : ips) {
            String[] ipAndPort = ip.split(":");
            // Entries that do not split into exactly two parts, such as a bare host, are skipped
            // silently; a non-numeric port throws NumberFormatException.
            if (ipAndPort.length == 2) {
                jedisClusterNode.add(new HostAndPort(ipAndPort[0], Integer.valueOf(ipAndPort[1])));
            }
        }
        // 创建集群
        jedisCluster = null;
        String password = P.get("redis.password");
        if (StrUtil.isBlank(password)) {
            // 6000 is the connection timeout and 5000 the socket timeout, both in milliseconds,
            // and 10 is the maximum number of redirection attempts. A blank password selects the
            // constructor without authentication.
            jedisCluster = new JedisCluster(jedisClusterNode, 6000, 5000, 10, config);
        } else {
            jedisCluster = new JedisCluster(jedisClusterNode, 6000, 5000, 10, password, config);
        }
    }

    /**
     * 根据key获取内容
     *
     * @param key
     * @return
     */
    public static String get(String key) {
        try {
            // Returns null both for a missing key and on failure, so callers cannot tell the two
            // apart.
            return jedisCluster.get(key);
        } catch (Exception e) {
            logger.error(e.getMessage());
            return null;
        }
    }

    /**
     * 添加string数据
     *
     * @param key
     * @param value
     * @return
     */
    public static String set(String key, String value) {
        try {
            return jedisCluster.set(key, value);
        } catch (Exception e) {
            logger.error(e.getMessage());
            return null;
        }
    }

    /**
     * 添加key value 并且设置存活时间(单位：秒)
     *
     * @param key
     * @param value
     * @param liveTime
     * @return
     */
    String setex(String key, int liveTime, String value) {
        try {
            return jedisCluster.setex(key, liveTime, value);
        } catch (Exception e) {
            logger.error(e.getMessage());
            return null;
        }
    }

    /**
     * redis.sadd
     *
     * @param key
     * @param values
     * @return
     */
    public static Long sadd(String key, String... values) {
        try {
            return jedisCluster.sadd(key, values);
        } catch (Exception e) {
            logger.error(e.getMessage());
            // -1 marks a failure, distinct from the zero or positive count of added members that
            // Redis returns.
            return -1l;
        }
    }

    /**
     * redis.sismember
     *
     * @param key
     * @param value
     * @return
     */
    public static Boolean sismember(String key, String value) {
        try {
            return jedisCluster.sismember(key, value);
        } catch (Exception e) {
            logger.error(e.getMessage());
            // Failure reports false, so a Redis outage makes every token look unknown to the token
            // checks.
            return false;
        }
    }

}
