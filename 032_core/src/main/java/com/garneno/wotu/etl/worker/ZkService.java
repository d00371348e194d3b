package com.garneno.wotu.etl.worker;

import com.garneno.wotu.etl.core.ZookeeperService;

import java.nio.charset.StandardCharsets;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;

/**
 * The ETL worker's view of ZooKeeper (WOTU_ZK_ADDRESS, default 127.0.0.1:2181). The jobs to run are
 * the children of /etl/jobs, named "schema@extract"; a worker holds a job through the ephemeral node
 * /etl/workers/schema@extract. /etl/brokers/TAG holds {"kafkaBroker":["host:port",...]}.
 */
public class ZkService implements ZookeeperService {

    private static final String ROOT = "/etl";

    private final CuratorFramework client = CuratorFrameworkFactory.newClient(
            System.getenv().getOrDefault("WOTU_ZK_ADDRESS", "127.0.0.1:2181"), new ExponentialBackoffRetry(1000, 3));

    public ZkService() {
        client.start();
    }

    /**
     * Holds the first job under /etl/TAG that no worker holds and returns {brokerKey, schema, extract,
     * tag, worker node}; null when every job is held.
     */
    @Override
    public String[] mountWorker(String brokerKey, String tag) throws Exception {
        for (String job : client.getChildren().forPath(ROOT + "/" + tag)) {
            String worker = ROOT + "/workers/" + job;
            try {
                client.create().creatingParentsIfNeeded().withMode(CreateMode.EPHEMERAL).forPath(worker);
            } catch (KeeperException.NodeExistsException e) {
                continue;
            }
            String[] key = job.split("@", 2);
            return new String[]{brokerKey, key[0], key[1], tag, worker};
        }
        return null;
    }

    @Override
    public String[] mountWorker() throws Exception {
        return mountWorker(null, "jobs");
    }

    @Override
    public void unMountWorker(String path) throws Exception {
        client.delete().forPath(path);
    }

    @Override
    public String getBrokerByHermesTag(String listenTag) throws Exception {
        return new String(client.getData().forPath(ROOT + "/brokers/" + listenTag), StandardCharsets.UTF_8);
    }
}
