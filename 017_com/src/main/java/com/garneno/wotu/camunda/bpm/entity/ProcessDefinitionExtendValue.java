/*
 * One name-value pair of TB_SYS_BPM_PROCDEF_EXT_VAL. It appears in a parent's values list only
 * when extId equals that parent's id.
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
@Table(name = "TB_SYS_BPM_PROCDEF_EXT_VAL")
public class ProcessDefinitionExtendValue implements Serializable {
    @Id
    private String id;
    private String extId;
    private String name;
    private String value;
}
