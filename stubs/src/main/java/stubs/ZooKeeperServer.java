package stubs;

import org.apache.curator.test.TestingServer;

/**
 * Launcher: runs a ZooKeeper server (curator-test's TestingServer) on the port given as the first
 * argument (default 2181) until the process is stopped.
 */
public class ZooKeeperServer {

    public static void main(String[] args) throws Exception {
        TestingServer server = new TestingServer(args.length > 0 ? Integer.parseInt(args[0]) : 2181, true);
        System.out.println("zookeeper on " + server.getConnectString());
        Thread.currentThread().join();
    }
}
