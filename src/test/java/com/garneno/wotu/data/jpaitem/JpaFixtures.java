/*
 * Holds the fixture entities and the lookup service for the repository-base tests. JpaItem carries
 * a dictionary name and a computed label in transient fields, AuditedItem adds nothing to the base
 * entity's audit fields, and LabelService builds the label from the item's values.
 */
package com.garneno.wotu.data.jpaitem;

import com.garneno.wotu.data.annotation.DictInfo;
import com.garneno.wotu.data.annotation.LookupQuery;
import com.garneno.wotu.data.jpa.annotation.RepositoryBean;
import com.garneno.wotu.data.jpa.entity.BaseEntity;
import com.garneno.wotu.data.jpa.entity.StringBaseEntity;
import com.garneno.wotu.data.jpa.service.DictItemInfo;

import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.springframework.stereotype.Service;

/**
 * Entities and repositories that the JPA tests store through the program's repository base.
 */
public class JpaFixtures {

    @Entity
    @Table(name = "t_jpa_item")
    @RepositoryBean("jpaItemRepository")
    public static class JpaItem extends StringBaseEntity {
        private Integer qty;
        private String dictCode;

        /**
         * Not stored. The name is filled from the UNIT dictionary in repository
         * dictItemInfoRepository by matching the item's dictItemCode against this entity's
         * dictCode.
         */
        @Transient
        @DictInfo(dataBaseRepositoryName = "dictItemInfoRepository", dictCodeValue = "UNIT",
                dictItemNamePropertyName = "dictItemCode", codePropertyName = "dictCode")
        private String dictName;

        /**
         * Not stored. The value is filled by calling LabelService.label with a map holding this
         * entity's code and qty.
         */
        @Transient
        @LookupQuery(clazz = LabelService.class, methodName = "label", params = {"code", "qty"})
        private String label;

        public Integer getQty() { return qty; }
        public void setQty(Integer qty) { this.qty = qty; }
        public String getDictCode() { return dictCode; }
        public void setDictCode(String dictCode) { this.dictCode = dictCode; }
        public String getDictName() { return dictName; }
        public String getLabel() { return label; }
    }

    @Entity
    @Table(name = "t_jpa_audited")
    public static class AuditedItem extends BaseEntity {
    }

    @Service
    public static class LabelService {
        public String label(Map<String, Object> params) {
            // For code c1 and qty 1 the label is "c1x1"; a key missing from the map prints as
            // "null".
            return params.get("code") + "x" + params.get("qty");
        }
    }
}
