/*
 * Samples Jedis cluster connection-pool statistics from JMX and exposes them as Prometheus gauges
 * tagged per node. Once the application has started, it reads the Redis cluster node list and maps
 * each node by position to a GenericObjectPool MBean name. It gives up entirely if any of those
 * MBeans is absent. It then creates one holder per node, registers three gauges on each, and
 * schedules a single-thread task that copies NumActive, NumIdle and NumWaiters into the holders.
 * Non-cluster configurations are not collected.
 */
package com.garneno.wotu.actuator.jedis;

import com.garneno.wotu.Conv;

import io.micrometer.core.instrument.Gauge;
import io.micrometer.prometheus.PrometheusMeterRegistry;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.data.redis.RedisProperties;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.util.CollectionUtils;

public class JedisPoolMeter implements ApplicationListener<ApplicationStartedEvent> {
    private static final Logger log = LoggerFactory.getLogger(JedisPoolMeter.class);
    /**
     * The first pool uses this name unchanged and later pools append their 1-based position: index
     * 0 maps to name=pool, 1 to name=pool2, 2 to name=pool3.
     */
    private static final String beanNamePrefix = "org.apache.commons.pool2:type=GenericObjectPool,name=pool";
    /**
     * Only its stats interval is used, as the sampling period.
     */
    private JedisThreadPoolMetrics configJedisMetrics;
    private RedisProperties redisProperties;
    private ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
    /**
     * Maps each cluster node string to its pool MBean name; it is filled only if every node's
     * MBean was found.
     */
    private HashMap<String, ObjectName> nodePoolMap = new HashMap<>();
    private PrometheusMeterRegistry registry;
    /**
     * Per-node holders; these strong references keep the gauge targets alive, since Micrometer
     * gauges hold their object weakly by default.
     */
    Map<String, JedisThreadPoolMetrics> nodeJedisThreadPoolMetricsMap = new HashMap<>();

    public JedisPoolMeter(JedisThreadPoolMetrics jedisThreadPoolMetrics, PrometheusMeterRegistry registry) {
        this.configJedisMetrics = jedisThreadPoolMetrics;
        this.registry = registry;
    }

    /**
     * True only when cluster properties exist with at least one node; returns false again once
     * onApplicationEvent has cleared redisProperties.
     */
    public boolean isSupport() {
        return redisProperties != null&&redisProperties.getCluster() != null && !CollectionUtils.isEmpty(redisProperties.getCluster().getNodes());
    }

    /**
     * Needs nodePoolMap already filled: it creates a fresh holder and three node-tagged gauges for
     * each node. The registry field is cleared afterwards, so a second call has no registry to
     * register with.
     */
    public void registy() {

        for (String node : nodePoolMap.keySet()) {
            final JedisThreadPoolMetrics metrics = new JedisThreadPoolMetrics();
            nodeJedisThreadPoolMetricsMap.put(node, metrics);
            Gauge.builder("jedis_num_active", metrics, JedisThreadPoolMetrics::getNumActive)
                    .baseUnit("个").tag("node", node).description("jedis活跃连接数").register(registry);

            Gauge.builder("jedis_num_idle", metrics, JedisThreadPoolMetrics::getNumIdle)
                    .tag("node", node)
                    .baseUnit("个").description("jedis空闲连接数").register(registry);

            Gauge.builder("jedis_num_waiter", metrics, JedisThreadPoolMetrics::getNumWaiters)
                    .baseUnit("个").tag("node", node).description("等待获取jedis连接的线程数").register(registry);

        }
        //clear unuse obj
        registry = null;
    }

    @Override
    public void onApplicationEvent(ApplicationStartedEvent event) {
        // Looked up from the context at startup because the constructor receives only the holder
        // and the registry.
        redisProperties = event.getApplicationContext().getBean(RedisProperties.class);
        //非cluster模式不采集
        if (redisProperties == null||!this.isSupport()) {
            return;
        }
        try {
            int clusterNodeSize = redisProperties.getCluster().getNodes().size();
            List<String> nodeList = redisProperties.getCluster().getNodes();
            // Cleared once the node count and list are in hand; the list itself is still used
            // below.
            redisProperties = null;
            MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
            // A missing MBean makes getMBeanInfo throw, which jumps to the outer catch before
            // registy or scheduling runs, so either every node is collected or none is.
            for (int i = 0; i < clusterNodeSize; i++) {
                ObjectName objectName;
                if (i == 0) {
                    objectName = new ObjectName(beanNamePrefix);
                } else {
                    objectName = new ObjectName(beanNamePrefix + (i + 1));
                }
                //pool未注册时抛出异常
                mBeanServer.getMBeanInfo(objectName);
                //收集node
                nodePoolMap.put(nodeList.get(i), objectName);
            }
            registy();
            log.info("开始采集jedis连接池信息");
            // The first run starts 60 seconds after startup, then repeats every stats interval,
            // which is at least 10000 ms because of the holder's setter.
            executorService.scheduleAtFixedRate(() -> {
                for (String node : nodePoolMap.keySet()) {
                    ObjectName mb = nodePoolMap.get(node);
                    JedisThreadPoolMetrics jedisThreadPoolMetrics = nodeJedisThreadPoolMetricsMap.get(node);
                    // Nodes whose pool MBean has since been unregistered are skipped for this tick
                    // and keep their last values.
                    if(jedisThreadPoolMetrics==null||!mBeanServer.isRegistered(mb)) {
                        continue;
                    }
                    try {
                        //Get attributes from the MBean with name=objectName
                        String mertrics[] ={"NumActive","NumIdle","NumWaiters"};
                        AttributeList attributeList = mBeanServer.getAttributes(mb, mertrics);
                        // getAttributes returns only the attributes it could read, so a shorter
                        // list would shift the positions used below; that node is skipped for this
                        // tick.
                        if(attributeList==null||attributeList.size()!=mertrics.length) {
                            continue;
                        }
                        jedisThreadPoolMetrics.setNumActive(Conv.NI(((Attribute) attributeList.get(0)).getValue()));
                        jedisThreadPoolMetrics.setNumIdle(Conv.NI(((Attribute) attributeList.get(1)).getValue()));
                        jedisThreadPoolMetrics.setNumWaiters(Conv.NI(((Attribute) attributeList.get(2)).getValue()));
                    } catch (Exception ex1) {
                        // A failure on one node is logged and the loop moves on, so the other
                        // nodes are still updated.
                        log.warn("jedis连接池属性获取异常,{}", ex1);
                    }
                }
            }, 60000, configJedisMetrics.getStatsIntervalSecondmills(), TimeUnit.MILLISECONDS);
        } catch (Exception ex) {
            // Covers malformed names, missing MBeans and scheduling failures; in each case no
            // sampling task is left running.
            log.warn("采集jedis连接池信息异常:{}", ex);
        }

    }

}
