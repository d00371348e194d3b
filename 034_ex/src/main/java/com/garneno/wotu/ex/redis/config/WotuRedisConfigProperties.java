/*
 * Spring Boot binds spring.redis.password and spring.redis.cluster.nodes onto this bean and its
 * nested Cluster holder through the setters; the class only carries the values and checks none of
 * them.
 */
package com.garneno.wotu.ex.redis.config;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The Redis cluster settings the Redisson client reads: spring.redis.cluster.nodes
 * ("host:port" entries) and spring.redis.password.
 */
@ConfigurationProperties(prefix = "spring.redis")
public class WotuRedisConfigProperties {
    private String password;
    /**
     * Starts as an empty Cluster, so getCluster() is non-null before binding; nodes stays null
     * when no spring.redis.cluster.nodes entry is configured, so readers must allow for that.
     */
    private Cluster cluster = new Cluster();

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Cluster getCluster() {
        return cluster;
    }

    public void setCluster(Cluster cluster) {
        this.cluster = cluster;
    }

    public static class Cluster {
        private List<String> nodes;

        public List<String> getNodes() {
            return nodes;
        }

        public void setNodes(List<String> nodes) {
            this.nodes = nodes;
        }
    }
}
