/*
 * Generates 64-bit ids after claiming a worker id in ZooKeeper once, at construction. The
 * constructor connects with a short-lived Curator client and finds or creates the persistent
 * sequential node for this host's address and port. It checks and rewrites the start time stored
 * in that node, then closes the client. The worker id parsed from the node's suffix stays fixed
 * for the object's life. getId needs no ZooKeeper access: it combines the clock, that worker id
 * and a per-millisecond counter, and it keeps lastTimestamp and sequence across calls under the
 * instance lock.
 */
package com.garneno.wotu.leaf.snowflake;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.zookeeper.CreateMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Snowflake ids: 41 bits of milliseconds since TWEPOCH, 10 bits of worker id and 12 bits of
 * sequence. The worker id is the sequence number of this instance's (ip:port) node under
 * /snowflake/{name}/forever in ZooKeeper, kept across restarts; the node holds the last start
 * time, and a start whose clock is behind it fails.
 */
public class SnowflakeService {

    private static final Logger log = LoggerFactory.getLogger(SnowflakeService.class);

    private static final long TWEPOCH = 1288834974657L;
    private static final long WORKER_ID_BITS = 10L;
    private static final long SEQUENCE_BITS = 12L;
    /**
     * Low 10 bits set, so 1023: the highest worker id the constructor accepts.
     */
    private static final long MAX_WORKER_ID = ~(-1L << WORKER_ID_BITS);
    /**
     * 4095: masks the counter so it wraps to 0 after 4096 ids in one millisecond.
     */
    private static final long SEQUENCE_MASK = ~(-1L << SEQUENCE_BITS);

    private final long workerId;
    private long sequence = 0L;
    /**
     * -1 makes the first getId call take the new-millisecond branch with sequence 0.
     */
    private long lastTimestamp = -1L;

    public SnowflakeService(String zkAddress, int port, String name) {
        String forever = "/snowflake/" + name + "/forever";
        try (CuratorFramework client = CuratorFrameworkFactory.newClient(zkAddress, new ExponentialBackoffRetry(1000, 3))) {
            client.start();
            if (!client.blockUntilConnected(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("ZooKeeper not reachable at " + zkAddress);
            }
            String key = InetAddress.getLocalHost().getHostAddress() + ":" + port;
            String node = null;
            if (client.checkExists().forPath(forever) != null) {
                List<String> children = client.getChildren().forPath(forever);
                for (String child : children) {
                    if (child.startsWith(key + "-")) {
                        node = forever + "/" + child;
                    }
                }
            }
            long now = System.currentTimeMillis();
            if (node == null) {
                // ZooKeeper appends a zero-padded sequence number to the path, which becomes the
                // worker id. The node persists across restarts and holds the start time as decimal
                // text.
                node = client.create().creatingParentsIfNeeded().withMode(CreateMode.PERSISTENT_SEQUENTIAL)
                        .forPath(forever + "/" + key + "-", String.valueOf(now).getBytes());
            } else {
                long last = Long.parseLong(new String(client.getData().forPath(node)));
                // A clock earlier than the last recorded start could repeat ids already issued
                // under this worker id, so startup stops.
                if (last > now) {
                    throw new IllegalStateException("Clock is behind the last start time stored in " + node);
                }
                client.setData().forPath(node, String.valueOf(now).getBytes());
            }
            // The digits after the last dash: for example, suffix 0000000007 gives 7, since
            // parseLong accepts leading zeros.
            workerId = Long.parseLong(node.substring(node.lastIndexOf('-') + 1));
        } catch (IllegalStateException e) {
            // Rethrown as is, so the connection and clock messages are not wrapped in the generic
            // failure.
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Snowflake worker id registration failed", e);
        }
        // A node sequence above 1023 does not fit the 10 worker bits.
        if (workerId > MAX_WORKER_ID) {
            throw new IllegalStateException("Worker id " + workerId + " is above " + MAX_WORKER_ID);
        }
        log.info("Snowflake worker id {} for {}", workerId, name);
    }

    public long getWorkerId() {
        return workerId;
    }

    /**
     * The next id. A clock that steps back by up to 5 ms is waited out; a larger step fails.
     */
    public synchronized long getId() {
        long timestamp = System.currentTimeMillis();
        if (timestamp < lastTimestamp) {
            long offset = lastTimestamp - timestamp;
            if (offset > 5) {
                throw new IllegalStateException("Clock moved backwards by " + offset + " ms");
            }
            try {
                // Releases the lock for up to twice the step back, for example 6 ms for a 3 ms
                // step. This is legal because the method is synchronized.
                wait(offset << 1);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and falls through to the clock recheck.
                Thread.currentThread().interrupt();
            }
            timestamp = System.currentTimeMillis();
            if (timestamp < lastTimestamp) {
                throw new IllegalStateException("Clock moved backwards by " + (lastTimestamp - timestamp) + " ms");
            }
        }
        if (timestamp == lastTimestamp) {
            sequence = (sequence + 1) & SEQUENCE_MASK;
            // The counter wrapped after 4096 ids in this millisecond, so the loop spins until the
            // clock moves on. The next millisecond then starts at sequence 0.
            if (sequence == 0) {
                while (timestamp <= lastTimestamp) {
                    timestamp = System.currentTimeMillis();
                }
            }
        } else {
            sequence = 0L;
        }
        lastTimestamp = timestamp;
        // Time is shifted by 22 and the worker by 12. For example, time offset 1000, worker 5 and
        // sequence 7 give 4194304000 + 20480 + 7 = 4194324487.
        return ((timestamp - TWEPOCH) << (WORKER_ID_BITS + SEQUENCE_BITS)) | (workerId << SEQUENCE_BITS) | sequence;
    }
}
