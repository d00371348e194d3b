/*
 * Declares the test entities. MpItem maps to t_mp_item, and its unitName and label are not columns
 * (exist = false); BeanService fills them from their annotations. MpDict is the dictionary row
 * type, mapped for both JPA and MyBatis-Plus. LabelService is the bean that the label lookup
 * calls.
 */
package com.garneno.wotu.data.service;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garneno.wotu.data.annotation.DictInfo;
import com.garneno.wotu.data.annotation.LookupQuery;

import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.springframework.stereotype.Service;

/**
 * A MyBatis-Plus item with a dictionary name and a looked-up label, and its dictionary table.
 */
public class DataFixtures {

    @TableName("t_mp_item")
    public static class MpItem {
        @TableId
        private Long pk;
        private String name;
        private Integer qty;
        private String unitCode;
        /**
         * unitName is read as dictItemName from the mpDictMapper row whose dict_code is "UNIT" and
         * whose dict_item_code equals this item's unitCode.
         */
        @TableField(exist = false)
        @DictInfo(dataBaseRepositoryName = "mpDictMapper", dictCodeColumnName = "dict_code", dictCodeValue = "UNIT",
                dictItemCodeColumnName = "dict_item_code", dictItemNamePropertyName = "dictItemName", codePropertyName = "unitCode")
        private String unitName;
        /**
         * LabelService.label receives the values of name and qty in one map, keyed by those
         * property names.
         */
        @TableField(exist = false)
        @LookupQuery(clazz = LabelService.class, methodName = "label", params = {"name", "qty"})
        private String label;

        public MpItem() { }
        public MpItem(Long pk, String name, Integer qty) { this.pk = pk; this.name = name; this.qty = qty; }
        public Long getPk() { return pk; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public Integer getQty() { return qty; }
        public void setQty(Integer qty) { this.qty = qty; }
        public void setUnitCode(String unitCode) { this.unitCode = unitCode; }
        public String getUnitName() { return unitName; }
        public String getLabel() { return label; }
    }

    @Entity
    @Table(name = "t_mp_dict")
    @TableName("t_mp_dict")
    public static class MpDict {
        @Id
        @TableId
        private Long id;
        private String dictCode;
        private String dictItemCode;
        /**
         * This property is the one that unitName's DictInfo names as dictItemNamePropertyName.
         */
        private String dictItemName;

        public String getDictItemName() { return dictItemName; }
    }

    @Service
    public static class LabelService {
        /**
         * Concatenates the values as strings, so a missing key prints as "null"; name "pear" with
         * qty 3 gives "pearx3".
         */
        public String label(Map<String, Object> params) {
            return params.get("name") + "x" + params.get("qty");
        }
    }
}
