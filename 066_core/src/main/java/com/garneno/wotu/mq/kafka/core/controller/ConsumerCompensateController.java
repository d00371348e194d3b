/*
 * Exposes GET endpoints under /api/ConsumerCompensate that replay failed consumer reports, list
 * them for a UI, name the scenes with errors and let one report be ignored. Each handler delegates
 * to KafkaConsumerReportService. Validated together with NotNull rejects a missing required
 * parameter before the service is reached, and Hidden keeps these endpoints out of the generated
 * API docs.
 */
package com.garneno.wotu.mq.kafka.core.controller;

import com.garneno.wotu.DateUtils;
import com.garneno.wotu.mq.kafka.core.entity.KafkaConsumerReport;
import com.garneno.wotu.mq.kafka.core.service.KafkaConsumerReportService;
import com.garneno.wotu.mvc.Model;
import com.garneno.wotu.util.extension.DateUtil;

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
@RequestMapping("/api/ConsumerCompensate")
@Validated
@Tag(name = "消息消费失败补偿接口", description = "消息消费失败补偿接口")
@Hidden
public class ConsumerCompensateController {
    private static final Logger log = LoggerFactory.getLogger(ConsumerCompensateController.class);
    @Autowired
    private KafkaConsumerReportService kafkaConsumerReportService;

    /**
     * createTime must match yyyy-MM-dd HH:mm:ss; any other format fails binding before the handler
     * runs.
     */
    @GetMapping(value = "/compensateByCreateTime")
    @Operation(description = "消费按时间补偿", summary = "消费按时间补偿")
    public Model<List<KafkaConsumerReport>> compensateByCreateTime(@NotNull @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") Date createTime) {
        // The service builds the whole Model, so success or failure status is passed through
        // unchanged.
        Model<List<KafkaConsumerReport>> listModel = kafkaConsumerReportService.compensateByCreateTime(createTime);
        return listModel;
    }

    @GetMapping(value = "/compensateByCreateTimeAndScene")
    @Operation(description = "消费按时间和场景补偿", summary = "消费按时间和场景补偿")
    public Model<List<KafkaConsumerReport>> compensateByCreateTimeAndScene(@NotNull @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") Date createTime, @NotNull String scene) {
        Model<List<KafkaConsumerReport>> listModel = kafkaConsumerReportService.compensateByCreateTimeAndScene(createTime, scene);
        return listModel;
    }

    @GetMapping(value = "/compensateBySceneAndKey")
    @Operation(description = "消费按key和场景补偿", summary = "消费按key和场景补偿")
    public Model<List<KafkaConsumerReport>> compensateBySceneAndKey(@NotNull String scene, @NotNull String key) {
        Model<List<KafkaConsumerReport>> listModel = kafkaConsumerReportService.compensateBySceneAndKey(scene, key);
        return listModel;
    }


    @GetMapping(value = "/getCompensateDataForUI")
    @Operation(description = "为前端UI获取补偿的消费数据", summary = "为前端UI获取补偿的消费数据")
    public Model<List<KafkaConsumerReport>> getCompensateDataForUI(@NotNull String scene, Integer retry) {
        // Passes a fixed 0 as the second argument; retry has no NotNull, so it reaches the service
        // as null when omitted.
        List<KafkaConsumerReport> data = kafkaConsumerReportService.getCompensateDataForUI(scene, 0, retry);
        return Model.newSuccess(data);
    }

    @GetMapping(value = "/getAllErrorScene")
    @Operation(description = "获取当前错误的所有场景", summary = "获取当前错误的所有场景")
    public Model<List<String>> getAllErrorScene() {
        // The window runs from DateUtil.min() to five minutes before the current time, so errors
        // recorded in the last five minutes are not reported.
        Date startTime = DateUtil.min();
        Date endTime =DateUtils.addMinutes(DateUtils.sysdate(),-5);
        List<String> data = kafkaConsumerReportService.getErrorScenes(startTime, endTime);
        return Model.newSuccess(data);
    }


    @GetMapping(value = "/ignoreCurrentConsumer")
    public Model<Boolean> ignoreCurrentConsumer(@NotNull String scene, @NotNull String uniqueKey) {
        Boolean success = kafkaConsumerReportService.ignoreCurrentConsumer(scene, uniqueKey);
        // Boolean.TRUE.equals treats a null result like false, and newFail then carries that false
        // or null value back to the caller.
        if (Boolean.TRUE.equals(success)) {
            return Model.newSuccess(true);
        }
        return Model.newFail("忽略消费失败",success);
    }

}
