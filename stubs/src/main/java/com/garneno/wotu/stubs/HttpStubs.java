package com.garneno.wotu.stubs;

/**
 * Starts every stand-in, each on its own local port: base port (default 12000) plus its offset.
 * Usage: java com.garneno.wotu.stubs.HttpStubs [basePort]
 */
public class HttpStubs {

    public static void main(String[] args) throws Exception {
        int base = args.length > 0 ? Integer.parseInt(args[0]) : 12000;
        new XxlJobAdminStub().start(base + 1);
        new KongAdminStub().start(base + 2);
        new KubeflowStub().start(base + 3);
        new RancherStub().start(base + 4);
        new YunzhijiaStub().start(base + 5);
        new I9MessageStub().start(base + 6);
        new DingTalkStub().start(base + 7);
        new WeChatWorkStub().start(base + 8);
        new WeChatMpStub().start(base + 9);
        new WotuSysStub().start(base + 10);
        System.out.println("stubs: listening from port " + (base + 1));
    }
}
