/*
 * Maps one row of the id_rule table through MyBatis-Plus annotations, with id_name as its key and
 * the other four columns as plain strings. IdRuleMapper.selectExpress fills it but does not select
 * id_desc, so idDesc stays null on the objects it returns.
 */
package com.garneno.wotu.data;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

/**
 * 表默认id业务规则表
 */
@TableName("id_rule")
public class IdRule {
    /**
     *表名称
     */
    @TableId(value = "id_name")
    private String idName;

    /**
     * 规则描述
     */
    @TableField(value = "id_desc")
    private String idDesc;

    /**
     * 规则类型
     */
    @TableField(value = "id_type")
    private  String idType;

    /**
     * 序列类型
     */
    @TableField(value = "seq_type")
    private String seqType;

    /**
     * 规则表达式
     */
    @TableField(value = "id_express")
    private  String idExpress;

    public String getIdName() {
        return idName;
    }

    public String getIdDesc() {
        return idDesc;
    }

    public String getIdType() {
        return idType;
    }

    public String getSeqType() {
        return seqType;
    }

    public String getIdExpress() {
        return idExpress;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public void setIdDesc(String idDesc) {
        this.idDesc = idDesc;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public void setSeqType(String seqType) {
        this.seqType = seqType;
    }

    public void setIdExpress(String idExpress) {
        this.idExpress = idExpress;
    }

    @Override
    public String toString() {
        // Goes through the getters, so a field that was never set prints as the text null.
        return "IdRule(idName=" + this.getIdName() + ", idDesc=" + this.getIdDesc() + ", idType=" + this.getIdType() + ", seqType=" + this.getSeqType() + ", idExpress=" + this.getIdExpress() + ")";
    }
}
