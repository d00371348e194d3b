/*
 * Tests the Elasticsearch managers. It creates the current monthly index, writes orders into
 * monthly indexes chosen by their EsIndexTime date, and searches for them through both managers.
 * It then checks which index names follow from given dates and from a date range.
 */
package com.garneno.wotu.es.base;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.JsonWapper;
import com.garneno.wotu.es.base.config.EsIndexTime;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class EsManagerTest extends ApplicationTest {
    @Autowired
    EsManager esManager;
    @Autowired
    com.garneno.wotu.es.base.manage.EsManager manageEsManager;

    /**
     * es_id gives the document id, and the EsIndexTime field picks the month of the index the
     * order goes to.
     */
    public static class Order {
        public String es_id;
        public String name;
        @EsIndexTime
        public Date time;

        Order(String id, String name, Date time) {
            this.es_id = id;
            this.name = name;
            this.time = time;
        }
    }

    @Test
    void writesToMonthlyIndexesAndSearchesThroughTheAlias() {
        // yyyyMM matches the suffix of the monthly index names.
        String month = DateTimeFormatter.ofPattern("yyyyMM").format(LocalDate.now());
        esManager.createIndexByMonth();
        assertThat(esManager.existIndex(null, "wotu-base-" + month)).isTrue();
        String name = "n" + System.nanoTime();
        // The second order has no time, and the getIndex check below shows that such orders go to
        // the current month's index.
        assertThat(esManager.updateToES(List.of(new Order(name + "1", name, new Date()), new Order(name + "2", name, null)))).isTrue();

        JsonWapper query = new JsonWapper().set("query", "term", "name.keyword", name);
        // The search finds both orders, because the term query on name.keyword matches the name
        // they share exactly.
        assertThat(esManager.requestSearch(a -> a.merge(query)).getJsonWapper().asInt("hits", "total", "value")).isEqualTo(2);
        // Page 1 with size 1 returns a single hit out of the two.
        assertThat(manageEsManager.requestSearch(1, 1, a -> a.merge(query)).getJsonWapper().asList("hits", "hits").size()).isEqualTo(1);

        Date march2020 = java.sql.Timestamp.valueOf("2020-03-15 10:00:00");
        // The March 2020 date maps to wotu-base-202003, and the null date maps to the current
        // month.
        assertThat(esManager.getIndex(List.of(new Order("x", name, march2020), new Order("y", name, null))))
                .containsOnlyKeys("wotu-base-202003", "wotu-base-" + month);
        // The range from 20 January to 1 March takes in all three months, 202001 to 202003, both
        // ends included.
        assertThat(manageEsManager.getMultipleIndex("2020-01-20 00:00:00", "2020-03-01 00:00:00").split(","))
                .containsExactlyInAnyOrder("wotu-base-202001", "wotu-base-202002", "wotu-base-202003");
    }
}
