/*
 * Maps rows of the zz_test_merchandise table onto this entity; the Java field names differ from
 * the column names, so each column is bound explicitly.
 */
package com.garneno.wotu.data.mybatis.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garneno.wotu.data.mybatis.base.BaseDO;
import lombok.Data;

@Data
@TableName("zz_test_merchandise")
public class ItemInfoDO extends BaseDO {

    /**
     * The database assigns ID when a row is inserted.
     */
    @TableId(value = "ID" ,type = IdType.AUTO)
    private Long prodId;

    @TableField("PRODNO")
    private String prodNo;

    @TableField("PRODNAME")
    private String prodName;

}
