/*
 * Maps one entry of a two-level dictionary in tb_wotu_sys_dict. The entry is identified by the
 * pair dictCode and dictItemCode, declared through @IdClass with SysDictKey. The dictionary name
 * and item name are ordinary columns. JPA matches the two key fields against SysDictKey by name
 * and type, so renaming or retyping one here needs the same change there.
 */
package com.garneno.wotu.sys.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@Entity
@Table(name = "tb_wotu_sys_dict")
@Schema(title = "系统字典")
@IdClass(SysDictKey.class)
public class SysDict {

    /**
     * dictCode alone does not identify a row. Lookups by id need both key fields, usually wrapped
     * in a SysDictKey.
     */
    @Id
    @Schema(title = "dictCode")
    @JsonProperty("dictCode")
    public String dictCode;

    @Id
    @JsonProperty("dictItemCode")
    @Schema(title = "dictItemCode")
    public String dictItemCode;

    @Schema(title = "dictName")
    private String dictName;

    @Schema(title = "dictItemName")
    private String dictItemName;

    public String getDictCode() {
        return dictCode;
    }

    public String getDictItemCode() {
        return dictItemCode;
    }

    public String getDictName() {
        return dictName;
    }

    public String getDictItemName() {
        return dictItemName;
    }

    /**
     * Putting the same JSON name on the field and on its setter pins the property name used in
     * both JSON directions.
     */
    @JsonProperty("dictCode")
    public void setDictCode(String dictCode) {
        this.dictCode = dictCode;
    }

    @JsonProperty("dictItemCode")
    public void setDictItemCode(String dictItemCode) {
        this.dictItemCode = dictItemCode;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }

    public void setDictItemName(String dictItemName) {
        this.dictItemName = dictItemName;
    }
}
