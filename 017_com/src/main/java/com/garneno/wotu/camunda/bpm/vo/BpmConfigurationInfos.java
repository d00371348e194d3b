/*
 * Bundles one configuration entity, its relation entity and a list of branch entities into one
 * serializable value, only storing and returning references without checks or copies.
 */
package com.garneno.wotu.camunda.bpm.vo;

import com.garneno.wotu.camunda.bpm.entity.BpmConfigurationBranchEntity;
import com.garneno.wotu.camunda.bpm.entity.BpmConfigurationEntity;
import com.garneno.wotu.camunda.bpm.entity.BpmConfigurationRelationEntity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing an instance succeeds only if each non-null held object, the list included, is itself
 * serializable.
 */
public class BpmConfigurationInfos implements Serializable {

    private BpmConfigurationEntity bpmConfigurationEntity;
    private BpmConfigurationRelationEntity bpmConfigurationRelationEntity;
    private List<BpmConfigurationBranchEntity> bpmConfigurationBranchEntityList;

    /**
     * All three fields stay null until their setters run, so readers must handle null.
     */
    public BpmConfigurationInfos() {
    }

    public BpmConfigurationEntity getBpmConfigurationEntity() {
        return bpmConfigurationEntity;
    }

    public BpmConfigurationRelationEntity getBpmConfigurationRelationEntity() {
        return bpmConfigurationRelationEntity;
    }


    public List<BpmConfigurationBranchEntity> getBpmConfigurationBranchEntityList() {
        return bpmConfigurationBranchEntityList;
    }

    public void setBpmConfigurationEntity(BpmConfigurationEntity bpmConfigurationEntity) {
        this.bpmConfigurationEntity = bpmConfigurationEntity;
    }

    public void setBpmConfigurationRelationEntity(BpmConfigurationRelationEntity bpmConfigurationRelationEntity) {
        this.bpmConfigurationRelationEntity = bpmConfigurationRelationEntity;
    }

    /**
     * The list reference is kept as given, so changes made through the caller's list or the
     * getter's result change this holder's contents.
     */
    public void setBpmConfigurationBranchEntityList(List<BpmConfigurationBranchEntity> bpmConfigurationBranchEntityList) {
        this.bpmConfigurationBranchEntityList = bpmConfigurationBranchEntityList;
    }

}
