/*
 * Publishes Prometheus gauges for the Redis cluster's connection pools once the application has
 * started. The first step maps each configured cluster node to a commons-pool2 GenericObjectPool
 * MBean on the platform MBean server. Next, registy creates a metrics holder and three gauges for
 * each mapped node. A single-thread scheduler then copies each pool's NumActive, NumIdle and
 * NumWaiters values into the holders. The scheduler thread reads nodePoolMap and
 * nodeJedisThreadPoolMetricsMap, which are filled before the task is scheduled.
 */
package com.garneno.wotu.actuator.dubbo;

import com.garneno.wotu.Conv;
import com.garneno.wotu.actuator.jedis.JedisThreadPoolMetrics;

import io.micrometer.core.instrument.Gauge;
import io.micrometer.prometheus.PrometheusMeterRegistry;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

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
     * The first pool uses this name unchanged and later pools append a number, e.g. i=2 gives
     * "...name=pool3".
     */
    private static final String beanNamePrefix = "org.apache.commons.pool2:type=GenericObjectPool,name=pool";

    private JedisThreadPoolMetrics configJedisMetrics;

    private RedisProperties redisProperties;
    /**
     * Runs only the polling task, so that one thread writes all the holder values.
     */
    private ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
    /**
     * Keyed by the node string from the configuration, with values pointing to that node's pool
     * MBean.
     */
    private HashMap<String, ObjectName> nodePoolMap = new HashMap<>();
    private PrometheusMeterRegistry registry;
    /**
     * The gauges read these holders when sampled, and entries are created only in registy.
     */
    Map<String, JedisThreadPoolMetrics> nodeJedisThreadPoolMetricsMap = new HashMap<>();

    public JedisPoolMeter(JedisThreadPoolMetrics jedisThreadPoolMetrics, PrometheusMeterRegistry registry) {
        this.configJedisMetrics = jedisThreadPoolMetrics;
        this.registry = registry;
    }

    /**
     * A configuration without a cluster section, or with an empty node list, gives false.
     */
    public boolean isSupport() {
        return redisProperties != null && redisProperties.getCluster() != null && !CollectionUtils.isEmpty(redisProperties.getCluster().getNodes());
    }

    public void registy() {
        for (String node : nodePoolMap.keySet()) {
            JedisThreadPoolMetrics metrics = new JedisThreadPoolMetrics();
            nodeJedisThreadPoolMetricsMap.put(node, metrics);
            // Each gauge samples the holder through its getter when scraped, so it shows the
            // latest values the poller has copied in.
            Gauge.builder("jedis_num_active", metrics, JedisThreadPoolMetrics::getNumActive)
                    .baseUnit("个").tag("node", node).description("jedis活跃连接数").register(registry);
            Gauge.builder("jedis_num_idle", metrics, JedisThreadPoolMetrics::getNumIdle)
                    .tag("node", node).baseUnit("个").description("jedis空闲连接数").register(registry);
            Gauge.builder("jedis_num_waiter", metrics, JedisThreadPoolMetrics::getNumWaiters)
                    .baseUnit("个").tag("node", node).description("等待获取jedis连接的线程数").register(registry);
        }
        this.registry = null;

    }

    @Override
    public void onApplicationEvent(ApplicationStartedEvent event) {
        redisProperties = event.getApplicationContext().getBean(RedisProperties.class);
        if (redisProperties == null || !isSupport()) return;

        try {
            // Node i is paired with the i-th pool MBean, so this mapping relies on the pools
            // having been registered in the same order as the node list.
            int clusterNodeSize = redisProperties.getCluster().getNodes().size();
            List<String> nodeList = redisProperties.getCluster().getNodes();
            redisProperties = null;
            MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
            // pool MBeans are named "pool", "pool2", "pool3", ... one per cluster node
            for (int i = 0; i < clusterNodeSize; i++) {
                ObjectName objectName;
                if (i == 0) {
                    objectName = new ObjectName(beanNamePrefix);
                } else {
                    objectName = new ObjectName(beanNamePrefix + (i + 1));
                }
                // throws if the pool MBean is not registered
                mBeanServer.getMBeanInfo(objectName);
                // An unregistered name makes the lookup above throw, which skips straight to the
                // outer catch, so neither registy nor the scheduler runs.
                nodePoolMap.put(nodeList.get(i), objectName);
            }
            registy();
            // The first run happens after a 60000 ms delay, and later runs follow every 100 ms.
            executorService.scheduleAtFixedRate(() -> {
                for (String node : nodePoolMap.keySet()) {
                    ObjectName mb = nodePoolMap.get(node);
                    JedisThreadPoolMetrics jedisThreadPoolMetrics = nodeJedisThreadPoolMetricsMap.get(node);
                    // Skips nodes without a holder and pools whose MBean has been unregistered
                    // since startup.
                    if (jedisThreadPoolMetrics == null || !mBeanServer.isRegistered(mb)) continue;
                    try {
                        String[] mertrics = {"NumActive", "NumIdle", "NumWaiters"};
                        // An attribute that can't be read is left out of the list, which makes the
                        // indexed reads below throw.
                        AttributeList attributeList = mBeanServer.getAttributes(mb, mertrics);
                        jedisThreadPoolMetrics.setNumActive(Conv.NI(attributeList.asList().get(0).getValue()));
                        jedisThreadPoolMetrics.setNumIdle(Conv.NI(attributeList.asList().get(1).getValue()));
                        jedisThreadPoolMetrics.setNumWaiters(Conv.NI(attributeList.asList().get(2).getValue()));
                    } catch (Exception ex1) {
                        // The failure is logged and the loop goes on to the next node, so one bad
                        // pool does not stop the updates for the others.
                        log.warn("jedis连接池属性获取异常,{}", ex1);
                    }
                }
            }, 60000, 100, TimeUnit.MILLISECONDS);

        } catch (Exception ex) {
            // Any setup failure, such as a missing pool MBean, ends with this log entry and no
            // polling is started.
            log.warn("采集jedis连接池信息异常:{}", ex);
        }

    }


}
