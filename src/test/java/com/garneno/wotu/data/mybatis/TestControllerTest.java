/*
 * Calls the /test controller against a known merchandise row, checks that the answer's data field
 * is that row's name, then checks that the row is gone.
 */
package com.garneno.wotu.data.mybatis;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.YvanUtil;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

class TestControllerTest extends ApplicationTest {
    @Autowired
    TestRestTemplate rest;
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void answersTheNameOfTheRowAndThenRemovesIt() {
        // Removing any leftover row first lets the insert with the fixed id succeed.
        jdbc.update("delete from zz_test_merchandise where ID = 13154288");
        jdbc.update("insert into zz_test_merchandise(ID, PRODNO, PRODNAME) values (13154288, 'P1', 'pear')");
        // the program wraps controller bodies in RestResponse (055)
        assertThat(YvanUtil.jsonToMap(rest.getForObject("/test", String.class))).containsEntry("data", "pear");
        // The request itself deletes the row it answered with.
        assertThat(jdbc.queryForObject("select count(*) from zz_test_merchandise where ID = 13154288", Integer.class)).isZero();
    }
}
