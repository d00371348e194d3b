/*
 * Holds the inputs for starting a process instance: a flow id, a business key, the starting user,
 * a branch id and a variable map, all set and read through plain accessors. Equality, hashing and
 * the text form all cover the same five fields. The vals map is stored and returned as the same
 * reference, so later changes by the caller show through getVals.
 */
package com.garneno.wotu.bpm.op;

import java.util.Map;

/**
 * 启动
 **/

public class StartOP {

    /**
     * 流程id
     **/
    String flowId;
    /**
     * 业务key
     **/
    String businessKey;
    /**
     * 发起人ID
     **/
    String startor;
    /**
     * 业务场景
     **/
    String branchId;
    /**
     * 变量Map
     **/
    Map<String, Object> vals;

    public String getFlowId() {
        return this.flowId;
    }

    public String getBusinessKey() {
        return this.businessKey;
    }

    public String getStartor() {
        return this.startor;
    }

    public String getBranchId() {
        return this.branchId;
    }

    /**
     * Returns the stored map itself rather than a copy, so changes made through it alter this
     * object and its hash code.
     */
    public Map<String, Object> getVals() {
        return this.vals;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public void setStartor(String startor) {
        this.startor = startor;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public void setVals(Map<String, Object> vals) {
        this.vals = vals;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof StartOP)) return false;
        StartOP other = (StartOP) o;
        // Asking the other object's canEqual keeps equals symmetric when a subclass overrides
        // canEqual to reject plain StartOP instances.
        if (!other.canEqual(this)) return false;
        Object this$flowId = getFlowId();
        Object other$flowId = other.getFlowId();
        if (this$flowId == null ? other$flowId != null : !this$flowId.equals(other$flowId)) return false;
        Object this$businessKey = getBusinessKey();
        Object other$businessKey = other.getBusinessKey();
        if (this$businessKey == null ? other$businessKey != null : !this$businessKey.equals(other$businessKey))
            return false;
        Object this$startor = getStartor();
        Object other$startor = other.getStartor();
        if (this$startor == null ? other$startor != null : !this$startor.equals(other$startor)) return false;
        Object this$branchId = getBranchId();
        Object other$branchId = other.getBranchId();
        if (this$branchId == null ? other$branchId != null : !this$branchId.equals(other$branchId)) return false;
        Object this$vals = getVals();
        Object other$vals = other.getVals();
        // Maps are compared by their entries under the Map.equals contract, so two different map
        // implementations with the same entries count as equal.
        return !(this$vals == null ? other$vals != null : !this$vals.equals(other$vals));
    }

    protected boolean canEqual(Object other) {
        return other instanceof StartOP;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $flowId = getFlowId();
        // Each field folds in as result times 59 plus its hash, with 43 for null, and overflow
        // simply wraps; with all five fields null the result is 1244954382.
        result = result * 59 + ($flowId == null ? 43 : $flowId.hashCode());
        Object $businessKey = getBusinessKey();
        result = result * 59 + ($businessKey == null ? 43 : $businessKey.hashCode());
        Object $startor = getStartor();
        result = result * 59 + ($startor == null ? 43 : $startor.hashCode());
        Object $branchId = getBranchId();
        result = result * 59 + ($branchId == null ? 43 : $branchId.hashCode());
        Object $vals = getVals();
        result = result * 59 + ($vals == null ? 43 : $vals.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints vals through the map's own toString, so every variable key and value appears in
        // the output.
        return "StartOP(flowId=" + getFlowId() + ", businessKey=" + getBusinessKey() + ", startor=" + getStartor() + ", branchId=" + getBranchId() + ", vals=" + getVals() + ")";
    }
}
