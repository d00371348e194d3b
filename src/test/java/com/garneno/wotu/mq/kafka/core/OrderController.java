/*
 * Serves GET /test/kafka/order. It saves a producer report for the given key and returns an Order
 * holding one KafkaProducerPayload tied to that saved report. Because it builds the report with
 * ProducerReportTest.builder, the scene, topic and producer bean match what ProducerReportTest
 * queries while it waits for the report to be marked sent.
 */
package com.garneno.wotu.mq.kafka.core;

import com.garneno.wotu.mq.kafka.core.entity.IKafkaProducerPayloadEntity;
import com.garneno.wotu.mq.kafka.core.entity.KafkaProducerReport;
import com.garneno.wotu.mq.kafka.core.service.KafkaProducerReportService;
import com.garneno.wotu.mq.kafka.core.vo.KafkaProducerPayload;
import com.garneno.wotu.mvc.Model;

import java.util.List;

import lombok.Data;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/** A controller returning an entity with payloads: ProducerAspect sends them after it returns. */
@RestController
public class OrderController {
    @Autowired
    private KafkaProducerReportService<String, String> reports;

    @GetMapping("/test/kafka/order")
    public Model<Order> order(String key) {
        KafkaProducerPayload<String, String> payload = new KafkaProducerPayload<>();
        // The report is saved first, so the payload refers to a stored report that the send can
        // later mark.
        payload.setReport(reports.save(ProducerReportTest.builder(key, "order " + key).build()));
        payload.setKey(key);
        payload.setData("order " + key);
        Order order = new Order();
        order.setKafkaProducerPayloads(List.of(payload));
        return Model.newSuccess(order);
    }

    @Data
    public static class Order implements IKafkaProducerPayloadEntity {
        /**
         * This is the field that IKafkaProducerPayloadEntity exposes, carrying the payloads to
         * send.
         */
        private List<KafkaProducerPayload> kafkaProducerPayloads;
    }
}
