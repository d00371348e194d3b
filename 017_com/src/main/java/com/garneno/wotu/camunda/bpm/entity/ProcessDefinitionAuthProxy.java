/*
 * JPA row of TB_SYS_BPM_PROCDEF_AUTH_PROXY naming one proxy user, with its own enabled flag.
 */
package com.garneno.wotu.camunda.bpm.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "TB_SYS_BPM_PROCDEF_AUTH_PROXY")
public class ProcessDefinitionAuthProxy implements Serializable {
    @Id
    private String id;
    /**
     * This field alone writes the link to ProcessDefinitionAuth.
     */
    private String authId;
    private String proxyUserId;
    private String proxyUserName;
    private Boolean enabled;
}
