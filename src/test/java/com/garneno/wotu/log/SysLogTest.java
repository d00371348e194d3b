/*
 * Starts LogApplication on its own port, calls its demo endpoint and checks the operation log that
 * the call publishes on the shared EventBus. The test instance subscribes itself through onLog,
 * which queues every OptLogDTO it receives. Each step then waits for the next log in the queue.
 * Saving a log through OptLogService publishes a second log, this time for the save method itself.
 */
package com.garneno.wotu.log;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.log.model.OptLogDTO;
import com.garneno.wotu.log.service.OptLogService;
import com.garneno.wotu.oplog.collector.logevent.EventBusFactory;
import com.google.common.eventbus.Subscribe;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.web.client.RestTemplate;

class SysLogTest extends ApplicationTest {
    @Autowired
    OptLogService optLogService;

    /**
     * Filled from the thread that posts the event and drained by the test with poll, which waits
     * up to ten seconds and returns null if no log arrives.
     */
    final BlockingQueue<OptLogDTO> logs = new LinkedBlockingQueue<>();

    @Subscribe
    public void onLog(OptLogDTO log) {
        logs.add(log);
    }

    @Test
    void sysLogMethodsLeaveOperationLogs() throws Exception {
        EventBusFactory.getEventBus().register(this);
        try {
            // the demo endpoint is LogApplication's: the joined program maps GET /test to 025's demo
            // LogApplication has Spring Boot's default security: its user signs in with HTTP Basic
            LogApplication.main(new String[]{"--server.port=18301", "--spring.security.user.password=log-test", NO_ENGINE});
            RestTemplate client = new RestTemplateBuilder().basicAuthentication("user", "log-test").build();
            assertThat(client.getForObject("http://127.0.0.1:18301/test?param=p1", String.class)).isEqualTo("hello");
            OptLogDTO log = logs.poll(10, TimeUnit.SECONDS);
            assertThat(log.getDescription()).isEqualTo("测试日志");
            assertThat(log.getRequestUri()).isEqualTo("/test");
            assertThat(log.getHttpMethod()).isEqualTo("GET");
            // The parameters are recorded as an array in text form, so the single value p1 gives
            // "[p1]".
            assertThat(log.getParams()).isEqualTo("[p1]");
            assertThat(log.getType()).isEqualTo("OPT");

            optLogService.save(log);
            OptLogDTO saved = logs.poll(10, TimeUnit.SECONDS);
            assertThat(saved.getActionMethod()).isEqualTo("save");
            assertThat(saved.getClassPath()).isEqualTo(OptLogService.class.getName());
        } finally {
            // Unregistering keeps later events out of this instance's queue.
            EventBusFactory.getEventBus().unregister(this);
        }
    }
}
