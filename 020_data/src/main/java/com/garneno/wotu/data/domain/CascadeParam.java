package com.garneno.wotu.data.domain;

import java.util.Map;

import lombok.Data;

/**
 * 级联查询时的配置因素
 */
@Data
public class CascadeParam {

    /**
     * 手动忽略级联查询的字段
     */
    private String[] ignoreTables;

    /**
     * 是否添加主键查询id
     */
    private boolean isAddWithPk = false;

    //自定义查询
    private Map<String, String> speQueryMap;
}
