/*
 * A serializable view of one workflow process instance: its definition's id, name, key and
 * version, the instance id, business key, end time and a list of variables. Callers fill it
 * through the setters and read it through the getters. Jackson writes and reads the end time as
 * "yyyy-MM-dd HH:mm:ss" text in GMT+8. The equals, hashCode and toString methods all cover the
 * same eight fields, so two instances with equal field values are equal and hash alike.
 */
package com.garneno.wotu.bpm.vo;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * 描述: 一个流程实例直接关系展示
 **/
public class BpmInstVO implements Serializable {

    String defId;

    String defName; //流程名称
    String defKey; //流程key
    Integer defVersion; //版本

    String instId;
    String businessKey;

    /**
     * On serialization this pattern turns the timestamp into GMT+8 text without milliseconds, so
     * any sub-second part is lost on a JSON round trip.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    Timestamp endTime;

    /**
     * Starts as an empty linked list, so getVars is non-null and callers can add variables
     * directly until setVars replaces it.
     */
    List<BpmVarVO> vars = Lists.newLinkedList();

    public String getDefId() {
        return defId;
    }

    public String getDefName() {
        return defName;
    }

    public String getDefKey() {
        return defKey;
    }

    public Integer getDefVersion() {
        return defVersion;
    }

    public String getInstId() {
        return instId;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    public List<BpmVarVO> getVars() {
        return vars;
    }

    public void setDefId(String defId) {
        this.defId = defId;
    }

    public void setDefName(String defName) {
        this.defName = defName;
    }

    public void setDefKey(String defKey) {
        this.defKey = defKey;
    }

    public void setDefVersion(Integer defVersion) {
        this.defVersion = defVersion;
    }

    public void setInstId(String instId) {
        this.instId = instId;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    /**
     * The same annotation on the setter makes Jackson parse incoming text with the same pattern
     * and zone when deserializing.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    public void setVars(List<BpmVarVO> vars) {
        // Stores the given reference as is, so later changes to the caller's list show here; null
        // is accepted, and equals, hashCode and toString handle a null list.
        this.vars = vars;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof BpmInstVO)) return false;
        final BpmInstVO other = (BpmInstVO) o;
        // Asking the other object's canEqual keeps equals symmetric if a subclass overrides
        // canEqual to refuse plain BpmInstVO instances.
        if (!other.canEqual((Object) this)) return false;
        Object this$defVersion = this.getDefVersion();
        Object other$defVersion = other.getDefVersion();
        // Each field is compared null-safely: two nulls match, and one null against a value does
        // not; the first mismatch returns false.
        if (this$defVersion == null ? other$defVersion != null : !this$defVersion.equals(other$defVersion))
            return false;
        Object this$defId = this.getDefId();
        Object other$defId = other.getDefId();
        if (this$defId == null ? other$defId != null : !this$defId.equals(other$defId)) return false;
        Object this$defName = this.getDefName();
        Object other$defName = other.getDefName();
        if (this$defName == null ? other$defName != null : !this$defName.equals(other$defName)) return false;
        Object this$defKey = this.getDefKey();
        Object other$defKey = other.getDefKey();
        if (this$defKey == null ? other$defKey != null : !this$defKey.equals(other$defKey)) return false;
        Object this$instId = this.getInstId();
        Object other$instId = other.getInstId();
        if (this$instId == null ? other$instId != null : !this$instId.equals(other$instId)) return false;
        Object this$businessKey = this.getBusinessKey();
        Object other$businessKey = other.getBusinessKey();
        if (this$businessKey == null ? other$businessKey != null : !this$businessKey.equals(other$businessKey))
            return false;
        Object this$endTime = this.getEndTime();
        Object other$endTime = other.getEndTime();
        if (this$endTime == null ? other$endTime != null : !this$endTime.equals(other$endTime)) return false;
        Object this$vars = this.getVars();
        Object other$vars = other.getVars();
        // List equality is element by element in order, so the same variables in a different order
        // make the objects unequal.
        if (this$vars == null ? other$vars != null : !this$vars.equals(other$vars)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof BpmInstVO;
    }

    @Override
    public int hashCode() {
        // The running result starts at 1 and, for each field, is multiplied by 59 before the
        // field's hash is added, with 43 standing in for null; for example a defVersion of 3 gives
        // 1*59+3 = 62 after the first step, while null gives 102. The sum may overflow and wrap,
        // which is harmless for hashing.
        final int PRIME = 59;
        int result = 1;
        Object $defVersion = this.getDefVersion();
        result = result * PRIME + ($defVersion == null ? 43 : $defVersion.hashCode());
        Object $defId = this.getDefId();
        result = result * PRIME + ($defId == null ? 43 : $defId.hashCode());
        Object $defName = this.getDefName();
        result = result * PRIME + ($defName == null ? 43 : $defName.hashCode());
        Object $defKey = this.getDefKey();
        result = result * PRIME + ($defKey == null ? 43 : $defKey.hashCode());
        Object $instId = this.getInstId();
        result = result * PRIME + ($instId == null ? 43 : $instId.hashCode());
        Object $businessKey = this.getBusinessKey();
        result = result * PRIME + ($businessKey == null ? 43 : $businessKey.hashCode());
        Object $endTime = this.getEndTime();
        result = result * PRIME + ($endTime == null ? 43 : $endTime.hashCode());
        Object $vars = this.getVars();
        result = result * PRIME + ($vars == null ? 43 : $vars.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Null fields print as "null", and vars is shown through the list's own toString.
        return "BpmInstVO(defId=" + this.getDefId() + ", defName=" + this.getDefName() + ", defKey=" + this.getDefKey() + ", defVersion=" + this.getDefVersion() + ", instId=" + this.getInstId() + ", businessKey=" + this.getBusinessKey() + ", endTime=" + this.getEndTime() + ", vars=" + this.getVars() + ")";
    }
}
