package com.garneno.wotu.stubs;

import java.nio.file.Files;

import org.apache.zookeeper.server.ZooKeeperServerMain;

/**
 * Launcher: runs a standalone ZooKeeper server (Apache ZooKeeper from Maven Central) on the port
 * given as the first argument (default 2181), with its data in a new temporary folder, until the
 * process is stopped. Its admin web server stays off.
 */
public class ZooKeeperServer {

    public static void main(String[] args) throws Exception {
        System.setProperty("zookeeper.admin.enableServer", "false");
        String dataDir = Files.createTempDirectory("wotu-zookeeper").toString();
        ZooKeeperServerMain.main(new String[] {args.length > 0 ? args[0] : "2181", dataDir});
    }
}
