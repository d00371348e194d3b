/*
 * Exposes GET endpoints under /api/ProducerCompensate that ask KafkaProducerReportService to
 * resend failed producer reports. The reports can be selected by creation time, by creation time
 * and scene, or by scene and key. Each handler returns the service's Model unchanged, and
 * Validated with NotNull rejects a missing parameter before the service is called.
 */
package com.garneno.wotu.mq.kafka.core.controller;

import com.garneno.wotu.mq.kafka.core.entity.KafkaProducerReport;
import com.garneno.wotu.mq.kafka.core.service.KafkaProducerReportService;
import com.garneno.wotu.mvc.Model;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.validation.constraints.NotNull;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/ProducerCompensate")
@Validated
@Tag(name = "消息发送失败补偿接口", description = "消息发送失败补偿接口")
@Hidden
public class ProducerCompensateController {
    private static final Logger log = LoggerFactory.getLogger(ProducerCompensateController.class);
    @Autowired
    private KafkaProducerReportService kafkaProducerReportService;

    /**
     * createTime is bound with the yyyy-MM-dd HH:mm:ss pattern, so a value in any other format is
     * rejected at binding.
     */
    @GetMapping(value = "/compensateByCreateTime")
    @Operation(description = "消息发送按时间补偿", summary = "消息发送按时间补偿")
    public Model<List<KafkaProducerReport>> compensateByCreateTime(@NotNull @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") Date createTime) {
        // Returned as built by the service, which decides the success status and which reports the
        // list holds.
        Model<List<KafkaProducerReport>> listModel = kafkaProducerReportService.compensateByCreateTime(createTime);
        return listModel;
    }

    @GetMapping(value = "/compensateByCreateTimeAndScene")
    @Operation(description = "消息发送按时间和场景补偿", summary = "消息发送按时间和场景补偿")
    public Model<List<KafkaProducerReport>> compensateByCreateTimeAndScene(@NotNull @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") Date createTime, @NotNull String scene) {
        Model<List<KafkaProducerReport>> listModel = kafkaProducerReportService.compensateByCreateTimeAndScene(createTime, scene);
        return listModel;
    }

    /**
     * Both scene and key are required; the selection by this pair is done entirely in the service.
     */
    @GetMapping(value = "/compensateBySceneAndKey")
    @Operation(description = "消息发送按key和场景补偿", summary = "消息发送按key和场景补偿")
    public Model<List<KafkaProducerReport>> compensateBySceneAndKey(@NotNull String scene, @NotNull String key) {
        Model<List<KafkaProducerReport>> listModel = kafkaProducerReportService.compensateBySceneAndKey(scene, key);
        return listModel;
    }
}
