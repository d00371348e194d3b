/*
 * Tests BeanService filling MpItem's non-column fields and the change-history service storing and
 * restoring an entity. In the first test, the unit name comes from a t_mp_dict row through the
 * DictInfo rule, and the label comes from LabelService through the LookupQuery rule. The second
 * test diffs two versions of an item, saves the summary with its rows, reads it back, and rebuilds
 * the newer item from the older one. It then saves the summary again with no row list. nanoTime
 * values keep codes and keys apart from other rows in the shared database.
 */
package com.garneno.wotu.data.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.data.domain.CascadeParam;
import com.garneno.wotu.data.domain.DataChangeHistorySum;
import com.garneno.wotu.data.enclosure.DataChangeHistoryInfo;
import com.garneno.wotu.data.service.DataFixtures.MpItem;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class BeanServiceTest extends ApplicationTest {
    @Autowired
    BeanService beanService;
    @Autowired
    DataChangeHistoryInfoService historyService;
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void dictionaryNamesComeFromTheTableThenFromRedisAndLabelsFromTheLookup() {
        String code = "u" + System.nanoTime();
        // The row matches MpItem's DictInfo: dict_code is UNIT and dict_item_code equals the
        // item's unitCode.
        jdbc.update("insert into t_mp_dict(id, dict_code, dict_item_code, dict_item_name) values (?, 'UNIT', ?, 'box')", System.nanoTime(), code);
        MpItem item = new MpItem(1L, "pear", 3);
        item.setUnitCode(code);
        beanService.fillDictInfo(item);
        beanService.lookUp(item);
        assertThat(item.getUnitName()).isEqualTo("box");
        // The label is LabelService's name + "x" + qty, so "pear" and 3 give "pearx3".
        assertThat(item.getLabel()).isEqualTo("pearx3");

        // After the row is deleted, the name is still "box". The second lookup is therefore
        // answered without the table, from the cache the test's name calls Redis.
        jdbc.update("delete from t_mp_dict where dict_item_code = ?", code);
        MpItem again = new MpItem(2L, "plum", 1);
        again.setUnitCode(code);
        beanService.fillDictInfo(again);
        assertThat(again.getUnitName()).isEqualTo("box");
    }

    @Test
    void storedChangeHistoryRestoresTheOldEntity() throws Throwable {
        long pk = System.nanoTime();
        // The arguments are the new item first and then the old one. pk is cleared so that
        // saveChangeList assigns a key, which sum then carries and the probe below uses.
        DataChangeHistorySum sum = DataChangeHistoryInfo.FindChangedInfo(new MpItem(pk, "new", 2), new MpItem(pk, "old", 1), null);
        sum.setPk(null);
        historyService.saveChangeList(sum);

        DataChangeHistorySum probe = new DataChangeHistorySum();
        probe.setPk(sum.getPk());
        DataChangeHistorySum stored = historyService.selectCascade(probe, new CascadeParam()).get(0);
        // There are two rows, one for name and one for qty, and each is tied to the summary
        // through newFk.
        assertThat(stored.getDataChangeList()).hasSize(2).allMatch(r -> sum.getPk().equals(r.getNewFk()));

        // Applying the stored changes to the old item gives back the new values, "new" and 2.
        MpItem restored = DataChangeHistoryInfo.restoreEntity(new MpItem(pk, "old", 1), stored);
        assertThat(restored.getName()).isEqualTo("new");
        assertThat(restored.getQty()).isEqualTo(2);

        // saved again by its keys with no list of rows, as with an empty list the stored rows go
        stored.setDataChangeList(null);
        CascadeParam withKeys = new CascadeParam();
        withKeys.setAddWithPk(true);
        // addWithPk saves the summary under its existing key instead of a new one.
        historyService.saveCascade(stored, withKeys);
        assertThat(historyService.selectCascade(probe, new CascadeParam()).get(0).getDataChangeList()).isNullOrEmpty();
    }
}
