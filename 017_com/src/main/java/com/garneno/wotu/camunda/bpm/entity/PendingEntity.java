/*
 * JPA row of TB_SYS_WORKFLOW_PENDING holding a generated Long key and the four values
 * PendingService.start needs for one start.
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

/**
 * A process of a branch waiting to be started for a business key.
 */
@Getter
@Setter
@Entity
@Table(name = "TB_SYS_WORKFLOW_PENDING")
public class PendingEntity implements Serializable {
    @Id
    @GenericGenerator(name = "custom_id", strategy = "com.garneno.wotu.data.jpa.IdGenerator")
    @GeneratedValue(generator = "custom_id")
    private Long id;
    private String branchId;
    private String startId;
    /**
     * start launches this key with businessKey and passes startId and branchId as process
     * variables.
     */
    private String processDefinitionKey;
    private String businessKey;
}
