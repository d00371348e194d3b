/*
 * Saves DataChangeHistorySum records through the inherited cascade save, with Spring running each
 * public method in a transaction.
 */
package com.garneno.wotu.data.service;

import com.garneno.wotu.data.dao.DataChangeHistorySumMapper;
import com.garneno.wotu.data.domain.CascadeParam;
import com.garneno.wotu.data.domain.DataChangeHistorySum;
import com.garneno.wotu.data.enclosure.AbstractIDataService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DataChangeHistoryInfoService extends AbstractIDataService<DataChangeHistorySumMapper, DataChangeHistorySum> {

    public void saveChangeList(DataChangeHistorySum dataChangeHistorySum) {

        // A pk of null, 0 or -1 counts as absent and passes addWithPk false. Any other pk, for
        // example 42, passes true. Both branches then make the same saveCascade call.
        if (dataChangeHistorySum.getPk() == null || (dataChangeHistorySum.getPk() != null && (dataChangeHistorySum.getPk() == 0 || dataChangeHistorySum.getPk() == -1))) {
            CascadeParam cascadeParam = new CascadeParam();
            cascadeParam.setAddWithPk(false);
            super.saveCascade(dataChangeHistorySum, cascadeParam);
        } else {
            CascadeParam cascadeParam = new CascadeParam();
            cascadeParam.setAddWithPk(true);
            super.saveCascade(dataChangeHistorySum, cascadeParam);
        }


    }
}
