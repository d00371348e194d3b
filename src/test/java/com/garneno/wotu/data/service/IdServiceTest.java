/*
 * Registers a daily id rule and checks that IdService gives consecutive numbers for it, reports
 * the current counter for the day, and reads a database clock close to the local one.
 */
package com.garneno.wotu.data.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class IdServiceTest extends ApplicationTest {
    @Autowired
    IdService idService;
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void dailyRuleNumbersFromTheProcedureAndTheDbClock() {
        String name = "t" + System.nanoTime();
        // The expression is the prefix "SO", then the year, month and day, then a serial padded to
        // four digits with '0'. The type strings are stored as given.
        jdbc.update("insert into id_rule(id_name, id_type, seq_type, id_express) values (?, ?, ?, ?)",
                name, "单号", "日序号", "'SO' + YYYY + MM + DD + SN(4, '0')");
        String day = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        // The first call yields serial 0001 and the second 0002, both after the same yyyyMMdd
        // date.
        assertThat(idService.execute(name)).isEqualTo("SO" + day + "0001");
        assertThat(idService.execute(name)).isEqualTo("SO" + day + "0002");
        // The counter is keyed by rule name, a colon and the day; after two calls it stands at 2.
        assertThat(idService.current(name + ":" + day)).isEqualTo(2L);
        // The database time must be within one second of the local clock.
        assertThat(Math.abs(idService.getDbTime() - System.currentTimeMillis())).isLessThan(1_000L);
    }
}
