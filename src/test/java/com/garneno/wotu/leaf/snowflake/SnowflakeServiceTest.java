/*
 * Checks the snowflake ids from SnowflakeService and the worker id that ZooKeeper assigns for each
 * address and port.
 */
package com.garneno.wotu.leaf.snowflake;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.leaf.snowflake.autoconfigure.WotuLeafSnowflakeProperties;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SnowflakeServiceTest extends ApplicationTest {
    @Autowired
    SnowflakeService snowflakeService;
    @Autowired
    WotuLeafSnowflakeProperties properties;

    @Test
    void idsAreUniqueRisingAndCarryTheWorkerIdOfThisInstance() {
        Set<Long> ids = new HashSet<>();
        long last = 0;
        for (int i = 0; i < 20000; i++) {
            long id = snowflakeService.getId();
            assertThat(id).isGreaterThan(last);
            // Bits 12 to 21 hold the worker id, masked to ten bits by 1023; for worker 5, those
            // bits add 5 << 12 = 20480 to the id.
            assertThat((id >> 12) & 1023).isEqualTo(snowflakeService.getWorkerId());
            ids.add(id);
            last = id;
        }
        // The set keeps only distinct values, so 20000 entries mean no id repeated across the
        // loop.
        assertThat(ids).hasSize(20000);

        // The same instance (address and port) keeps its worker id in ZooKeeper; another port gets its own.
        String zk = properties.getZkAddress();
        // The new service uses the same ZooKeeper address, port and name as the running one.
        assertThat(new SnowflakeService(zk, properties.getPort(), properties.getName()).getWorkerId())
                .isEqualTo(snowflakeService.getWorkerId());
        assertThat(new SnowflakeService(zk, properties.getPort() + 1, properties.getName()).getWorkerId())
                .isNotEqualTo(snowflakeService.getWorkerId());
    }
}
