package com.garneno.wotu.stubs;

import org.springframework.kafka.test.EmbeddedKafkaBroker;

/**
 * Launcher for a real Kafka broker (Apache Kafka with its ZooKeeper, through spring-kafka-test's
 * EmbeddedKafkaBroker). Argument: the broker port, 9092 by default. Runs until killed.
 */
public class KafkaBroker {

    public static void main(String[] args) throws Exception {
        EmbeddedKafkaBroker broker = new EmbeddedKafkaBroker(1)
                .kafkaPorts(args.length > 0 ? Integer.parseInt(args[0]) : 9092)
                .brokerProperty("auto.create.topics.enable", "true")
                // producer ids come from ZooKeeper: the 3.x controller round trip can stall every
                // request handler while many producers start at once
                .brokerProperty("inter.broker.protocol.version", "2.8");
        broker.afterPropertiesSet();
        System.out.println("kafka broker ready: " + broker.getBrokersAsString());
        Runtime.getRuntime().addShutdownHook(new Thread(broker::destroy));
        Thread.currentThread().join();
    }
}
