/*
 * JPA row of TB_SYS_BPM_PROCDEF_AUTH with an assigned String id. Its proxy rows load eagerly with
 * it.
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
 * Who audits one user task of a process definition, with the proxies acting for that user.
 */
@Getter
@Setter
@Entity
@Table(name = "TB_SYS_BPM_PROCDEF_AUTH")
public class ProcessDefinitionAuth implements Serializable {
    /**
     * Not generated, so the id must be set before saving.
     */
    @Id
    private String id;
    private String processDefinitionId;
    private String activityId;
    private String activityName;
    private String environmentUserId;
    private Boolean enabled;
    private String userId;
    private String userName;
    private Boolean modileAudit;
    /**
     * The join column is neither inserted nor updated from this side, so each proxy's own authId
     * field must hold this id for the link to be stored. Cascade still saves and deletes the proxy
     * rows.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "authId", insertable = false, updatable = false)
    private List<ProcessDefinitionAuthProxy> proxies = new ArrayList<>();
}
