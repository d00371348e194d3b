/*
 * Holds one table's name and the ColumnVO list MetaUtils fills.
 */
package com.garneno.wotu.jdbc.vo;

import com.garneno.wotu.jdbc.ColumnVO;
import lombok.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A table and its columns.
 */
@Data
public class TableVO implements Serializable {
    private String tableName;
    /**
     * Starts empty so columns can be added directly.
     */
    private List<ColumnVO> columns = new ArrayList<>();
}
