/*
 * JPA row of TB_SYS_BPM_CFG_BRANCH pairing a startId with a branchId under a generated Long key.
 */
package com.garneno.wotu.camunda.bpm.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;
import org.hibernate.annotations.GenericGenerator;

@Getter
@Setter
@Entity
@Table(name = "TB_SYS_BPM_CFG_BRANCH")
public class BpmConfigurationBranchEntity implements Serializable {
    /**
     * Generated by IdGenerator. No unique constraint is declared, so the same startId and branchId
     * pair can be stored twice.
     */
    @Id
    @GenericGenerator(name = "custom_id", strategy = "com.garneno.wotu.data.jpa.IdGenerator")
    @GeneratedValue(generator = "custom_id")
    private Long id;
    private String startId;
    private String branchId;
}
