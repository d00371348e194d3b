/*
 * JPA mapping of one stored approval in TB_SYS_WORKFLOW_ASYNC_APPROVE. It owns its AsyncTaskEntity
 * rows through a one-to-many with cascade ALL, so saving or deleting the approval also saves or
 * deletes those rows.
 */
package com.garneno.wotu.camunda.bpm.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;
import org.hibernate.annotations.GenericGenerator;

/**
 * An approval of process tasks stored to be pushed to the engine later.
 */
@Getter
@Setter
@Entity
@Table(name = "TB_SYS_WORKFLOW_ASYNC_APPROVE")
public class AsyncApproveEntity implements Serializable {
    /**
     * Ids come from the project's IdGenerator strategy on first save.
     */
    @Id
    @GenericGenerator(name = "custom_id", strategy = "com.garneno.wotu.data.jpa.IdGenerator")
    @GeneratedValue(generator = "custom_id")
    private Long id;
    private String branchId;
    private String startId;
    private String processInstanceId;
    private String auditorId;
    private Boolean isApproved;
    private String equipmentCode;
    private String source;
    private String billTypeCode;
    @Column(length = 4000)
    private String billJsonString;
    private String approveOpinion;
    private String rtOpinion;
    private String fileUrl;
    /**
     * Starts at 0 for a new approval; errorInfo below holds error text of at most 2000 characters.
     */
    private Integer hasError = 0;
    @Column(length = 2000)
    private String errorInfo;
    /**
     * Loaded eagerly with the approval. The asyncApproveId foreign key sits on the task table, and
     * removing a task from this list deletes that row.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
    @JoinColumn(name = "asyncApproveId")
    private List<AsyncTaskEntity> tasks = new ArrayList<>();
}
