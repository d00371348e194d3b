/*
 * Plain holder of branch, operator, category, source and staff-name strings, with all accessors
 * generated by Lombok.
 */
package com.garneno.wotu.data.domain;

import lombok.Data;

@Data
public class DataChangeHistoryParam {
    private String branchId;
    private String opId;
    private String dataCategory;
    private String dataCategoryName;
    private String appSource;
    private String opStaffName;

}
