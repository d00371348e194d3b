/*
 * Dictionary item entity, identified by the pair of dictionary code and item code. BeanService
 * fills both into an instance and uses it as a Spring Data query-by-example probe. The class is
 * its own @IdClass, so its equals and hashCode compare exactly those two key fields.
 */
package com.garneno.wotu.data.jpa.service;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;

/**
 * 字典项
 * 每条字典数据
 *
 */
@Entity
@IdClass(DictItemInfo.class)
public class DictItemInfo implements Serializable {


    /**
     * 要和@DictInfo逻辑保持一致,后期修改请一起修改
     * @see com.garneno.wotu.data.annotation.DictInfo#dictCodeColumnName()
     */
    @Id
    private String dictCode;



    /**
     * 要和@DictInfo逻辑保持一致,后期修改请一起修改
     * @see com.garneno.wotu.data.annotation.DictInfo#dictItemCodeColumnName()
     */
    @Id
    private String dictItemCode;

    public String getDictCode() {
        return dictCode;
    }

    public String getDictItemCode() {
        return dictItemCode;
    }

    public void setDictCode(String dictCode) {
        this.dictCode = dictCode;
    }

    public void setDictItemCode(String dictItemCode) {
        this.dictItemCode = dictItemCode;
    }

    /**
     * Two items are equal when both codes match, with null equal only to null; canEqual lets a
     * subclass that overrides it refuse equality, which keeps the relation symmetric.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DictItemInfo)) return false;
        DictItemInfo other = (DictItemInfo)o;
        if (!other.canEqual(this)) return false;
        Object this$dictCode = getDictCode(), other$dictCode = other.getDictCode();
        if (this$dictCode == null) {
            if (other$dictCode != null) return false;
        } else if (!this$dictCode.equals(other$dictCode)) return false;
        Object this$dictItemCode = getDictItemCode(), other$dictItemCode = other.getDictItemCode();
        if (this$dictItemCode == null) {
            if (other$dictItemCode != null) return false;
        } else if (!this$dictItemCode.equals(other$dictItemCode)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof DictItemInfo;
    }

    /**
     * Folds both codes in with multiplier 59 and uses 43 for a null code; with both null the
     * result is (1*59+43)*59+43 = 6061, and equal objects get equal hashes.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $dictCode = getDictCode();
        result = result * 59 + (($dictCode == null) ? 43 : $dictCode.hashCode());
        Object $dictItemCode = getDictItemCode();
        result = result * 59 + (($dictItemCode == null) ? 43 : $dictItemCode.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Shows only the two key codes.
        return "DictItemInfo(dictCode=" + getDictCode() + ", dictItemCode=" + getDictItemCode() + ")";
    }
}
