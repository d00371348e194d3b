/*
 * JPA row of TB_SYS_BPM_PROCDEF_EXT with an assigned String id. It ties a process definition id,
 * key and version to start, branch and workflow ids, and loads its name-value rows eagerly.
 */
package com.garneno.wotu.camunda.bpm.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * The extension of one deployed process definition version: its start id, branch and named values.
 */
@Getter
@Setter
@Entity
@Table(name = "TB_SYS_BPM_PROCDEF_EXT")
public class ProcessDefinitionExtend implements Serializable {
    /**
     * Not generated, so the id must be set before saving.
     */
    @Id
    private String id;
    private String processDefinitionId;
    private String processDefinitionKey;
    private Integer processDefinitionVersion;
    private String startId;
    private String branchId;
    private String workFlowId;
    /**
     * The join column is read-only from this side, so ProcessDefinitionExtendValue.extId must be
     * set for a value to be linked. Cascade still saves and deletes the value rows.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "extId", insertable = false, updatable = false)
    private List<ProcessDefinitionExtendValue> values = new ArrayList<>();
}
