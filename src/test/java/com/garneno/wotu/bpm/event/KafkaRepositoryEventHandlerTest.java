/*
 * Covers the Kafka side of the BPM history and repository sync. A fresh consumer watches
 * bpm-history-event while an instance starts and must see that instance's id. A history event made
 * by hand is then written through DbHistoryEventCommand. Definitions arriving on
 * bpm-repository-event must be stored with the id and version they carry, unless their bpmType is
 * other, and bpm-delete-event must remove them from both repository and engine. waitFor bounds
 * every asynchronous check at 30 s.
 */
package com.garneno.wotu.bpm.event;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.bpm.BpmFixtures;
import com.garneno.wotu.bpm.cmd.DbHistoryEventCommand;
import com.garneno.wotu.bpm.entity.BpmDefinition;
import com.garneno.wotu.bpm.repository.BpmDefinitionRepository;
import com.garneno.wotu.bpm.service.WtBpmService;
import com.garneno.wotu.kafka.KafkaEventTemplate;

import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.camunda.bpm.engine.HistoryService;
import org.camunda.bpm.engine.ProcessEngine;
import org.camunda.bpm.engine.RepositoryService;
import org.camunda.bpm.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.camunda.bpm.engine.impl.history.event.HistoricProcessInstanceEventEntity;
import org.camunda.bpm.engine.impl.history.event.HistoryEventTypes;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.kafka.KafkaProperties;

class KafkaRepositoryEventHandlerTest extends ApplicationTest {
    @Autowired
    WtBpmService service;
    @Autowired
    BpmDefinitionRepository repository;
    @Autowired
    RepositoryService repositoryService;
    @Autowired
    HistoryService historyService;
    @Autowired
    ProcessEngine engine;
    @Autowired
    KafkaEventTemplate<Object, Object> kafkaEventTemplate;
    @Autowired
    KafkaProperties kafkaProperties;

    @Test
    void historyEventsGoOutAndRepositoryAndDeleteEventsOfTheServerAreApplied() throws Exception {
        BpmFixtures.published(service, repository);
        Map<String, Object> props = kafkaProperties.buildConsumerProperties();
        // A new group id per run means no committed offsets, so with latest only records sent
        // after subscribing are read.
        props.put(ConsumerConfig.GROUP_ID_CONFIG, "bpm-history-test-" + System.nanoTime());
        props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "latest");
        try (Consumer<String, String> consumer = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(List.of("bpm-history-event"));
            // With latest, records sent before partitions are assigned would be skipped, so the
            // loop polls until assignment before any instance is started.
            while (consumer.assignment().isEmpty()) {
                consumer.poll(Duration.ofMillis(200));
            }
            String instId = service.start("wotuLeaveT", new HashMap<>(Map.of("days", 1)));
            // Record values are appended as text, so the check only needs the instance id to
            // appear somewhere in a history event.
            StringBuilder seen = new StringBuilder();
            waitFor(() -> {
                consumer.poll(Duration.ofMillis(200)).forEach(r -> seen.append(r.value()));
                return seen.indexOf(instId) >= 0;
            });
        }

        // a history event of another node is written through the engine's history writer
        HistoricProcessInstanceEventEntity evt = new HistoricProcessInstanceEventEntity();
        // A made-up id lets the history query below match only this event.
        String instId = "remote-" + System.nanoTime();
        evt.setId(instId);
        evt.setProcessInstanceId(instId);
        evt.setProcessDefinitionKey("wotuLeaveT");
        // The definition id comes from the repository row, so the event points at a deployed
        // definition.
        evt.setProcessDefinitionId(repository.findAllByProcessDefinitionKey("wotuLeaveT").get(0).getId());
        evt.setEventType(HistoryEventTypes.PROCESS_INSTANCE_START.getEventName());
        evt.setStartTime(new Date());
        ((ProcessEngineConfigurationImpl) engine.getProcessEngineConfiguration()).getCommandExecutorTxRequired()
                .execute(new DbHistoryEventCommand(evt));
        assertThat(historyService.createHistoricProcessInstanceQuery().processInstanceId(instId).count()).isEqualTo(1);

        // definitions published on the server arrive with the server's id and version
        String key = "wotuLeaveS" + System.nanoTime();
        BpmDefinition other = BpmFixtures.definition(key.substring(9) + "x");
        other.setId(key + "x:3:server");
        other.setBpmType("other");
        kafkaEventTemplate.send("bpm-repository-event", other);
        BpmDefinition bpm = BpmFixtures.definition(key.substring(9));
        // Id and version are set as a server would send them: key:7:server with version 7.
        bpm.setId(key + ":7:server");
        bpm.setProcessDefinitionKey(key);
        bpm.setProcessDefinitionVersion(7);
        kafkaEventTemplate.send("bpm-repository-event", bpm);
        waitFor(() -> repository.findFirstById(bpm.getId()) != null);
        // The engine keeps version 7 from the event instead of numbering the deployment 1.
        assertThat(repositoryService.getProcessDefinition(bpm.getId()).getVersion()).isEqualTo(7);
        assertThat(repository.findFirstById(other.getId())).isNull();

        // The same definition sent on the delete topic must disappear from the repository and the
        // engine.
        kafkaEventTemplate.send("bpm-delete-event", bpm);
        waitFor(() -> repository.findFirstById(bpm.getId()) == null);
        assertThat(repositoryService.createProcessDefinitionQuery().processDefinitionId(bpm.getId()).count()).isZero();
    }

    /**
     * Polls every 200 ms and fails through the assertion once 30 s pass, so a lost event fails the
     * test instead of hanging it.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertThat(System.currentTimeMillis()).isLessThan(deadline);
            Thread.sleep(200);
        }
    }
}
