package com.garneno.wotu.data.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.data.domain.CascadeParam;
import com.garneno.wotu.data.domain.DataChangeHistory;
import com.garneno.wotu.data.domain.DataChangeHistorySum;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class IdServiceTest extends ApplicationTest {
    @Autowired
    IdService idService;
    @Autowired
    DataChangeHistoryInfoService historyService;
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void dailyRuleNumbersFromTheProcedureAndTheDbClock() {
        String name = "t" + System.nanoTime();
        jdbc.update("insert into id_rule(id_name, id_type, seq_type, id_express) values (?, ?, ?, ?)",
                name, "单号", "日序号", "'SO' + YYYY + MM + DD + SN(4, '0')");
        String day = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        assertThat(idService.execute(name)).isEqualTo("SO" + day + "0001");
        assertThat(idService.execute(name)).isEqualTo("SO" + day + "0002");
        assertThat(idService.current(name + ":" + day)).isEqualTo(2L);
        assertThat(Math.abs(idService.getDbTime() - System.currentTimeMillis())).isLessThan(60_000L);
    }

    @Test
    void changeListIsSavedWithItsChildrenAndReadBackByCascade() {
        DataChangeHistorySum sum = new DataChangeHistorySum();
        sum.setOpName("update");
        List<DataChangeHistory> rows = new ArrayList<>();
        for (String field : new String[]{"PRODNO", "PRODNAME"}) {
            DataChangeHistory row = new DataChangeHistory();
            row.setFieldName(field);
            row.setNewValue(field + "-new");
            rows.add(row);
        }
        sum.setDataChangeList(rows);
        historyService.saveChangeList(sum);
        assertThat(sum.getPk()).isNotNull();

        DataChangeHistorySum probe = new DataChangeHistorySum();
        probe.setPk(sum.getPk());
        List<DataChangeHistorySum> found = historyService.selectCascade(probe, new CascadeParam());
        assertThat(found).hasSize(1);
        assertThat(found.get(0).getDataChangeList()).extracting(DataChangeHistory::getNewValue)
                .containsExactlyInAnyOrder("PRODNO-new", "PRODNAME-new");
        assertThat(found.get(0).getDataChangeList()).allMatch(r -> sum.getPk().equals(r.getNewFk()));
    }
}
