/*
 * Feeds OggSqlHelper.execOgg insert, update and delete entries for one row of zz_test_merchandise
 * and checks each effect with plain JDBC. Each call is expected to report one affected row. The
 * primary keys name the fields that locate the row for updates and deletes.
 */
package com.garneno.wotu.ogg.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.ogg.entity.OggEntry;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class OggSqlHelperTest extends ApplicationTest {
    @Autowired
    OggSqlHelper ogg;
    @Autowired
    JdbcTemplate jdbc;

    private OggEntry entry(String op, Map<String, Object> before, Map<String, Object> after, String... keys) {
        OggEntry e = new OggEntry();
        e.setTable("SRC.ZZ_TEST_MERCHANDISE");
        e.setOp_type(op);
        e.setBefore(before);
        e.setAfter(after);
        e.setPrimary_keys(List.of(keys));
        return e;
    }

    @Test
    void insertUpdateAndDeleteRecordsAreAppliedToTheTable() {
        // The id differs between runs and stays below one billion; for example, a nanoTime of
        // 12345678901234 gives 678901234.
        long id = System.nanoTime() % 1_000_000_000L;
        // The insert gives every value as a string, id included.
        assertThat(ogg.execOgg(entry("I", null, Map.of("id", String.valueOf(id), "prodno", "O1", "prodname", "kiwi", "other", "x")))).isEqualTo(1);
        assertThat(jdbc.queryForObject("select PRODNAME from zz_test_merchandise where ID = ?", String.class, id)).isEqualTo("kiwi");
        // With no before image, the row is found by the id in the after map.
        assertThat(ogg.execOgg(entry("U", null, Map.of("id", id, "prodname", "lime"), "id"))).isEqualTo(1);
        assertThat(jdbc.queryForObject("select PRODNAME from zz_test_merchandise where ID = ?", String.class, id)).isEqualTo("lime");
        // a changed key finds the row by its key before the change
        long moved = id + 1;
        assertThat(ogg.execOgg(entry("U", Map.of("id", id), Map.of("id", moved, "prodname", "plum"), "id"))).isEqualTo(1);
        assertThat(jdbc.queryForObject("select PRODNAME from zz_test_merchandise where ID = ?", String.class, moved)).isEqualTo("plum");
        // A primary key that is not among the before image's fields is rejected with
        // IllegalArgumentException.
        assertThatThrownBy(() -> ogg.execOgg(entry("D", Map.of("id", moved), null, "nokey"))).isInstanceOf(IllegalArgumentException.class);
        assertThat(ogg.execOgg(entry("D", Map.of("id", moved), null, "id"))).isEqualTo(1);
        assertThat(jdbc.queryForObject("select count(*) from zz_test_merchandise where ID = ?", Integer.class, moved)).isZero();
    }
}
