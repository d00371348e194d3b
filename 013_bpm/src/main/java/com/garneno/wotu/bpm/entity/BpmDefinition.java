/*
 * Maps one row of act_re_bpm, a stored process definition identified by its real process key and
 * version number and scoped by project, branch, type and tenant. The caller assigns the id, and
 * JPA optimistic locking on version guards updates. Hibernate stamps the create and modify times,
 * and when an auditor is configured, AuditingEntityListener fills createBy and lastModifyBy. The
 * @PrePersist callback derives createByName from the logged-in user, while the transient fields
 * carry content and task counts that callers set and that are never stored.
 */
package com.garneno.wotu.bpm.entity;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.extensions.Extension;
import io.swagger.v3.oas.annotations.extensions.ExtensionProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.Version;
import javax.validation.constraints.NotBlank;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;
import org.keycloak.KeycloakPrincipal;
import org.keycloak.representations.AccessToken;
import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedBy;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;

/**
 * The unique index on act_proc_def_key plus proc_def_version allows one row per key and version:
 * saving key k at version 2 twice makes the database reject the second insert. The project_id,
 * bpm_type, is_draft index serves listings of one project's definitions narrowed by type and draft
 * state.
 */
@Table(name = "act_re_bpm", indexes = {
        @Index(columnList = "proc_def_key"),
        @Index(columnList = "act_proc_def_key"),
        @Index(columnList = "bpm_type"),
        @Index(columnList = "create_by"),
        @Index(columnList = "project_id,bpm_type,is_draft"),
        @Index(columnList = "branch_id"),
        @Index(columnList = "act_proc_def_key,proc_def_version", unique = true)
}
)
@Entity
@EntityListeners(AuditingEntityListener.class)
public class BpmDefinition {
    // No generator is declared, so the id must be assigned before persisting.
    @Id
    private String id;
    /**
     * 流程定义版本
     */
    @Column(name = "proc_def_version")
    private Integer processDefinitionVersion;

    @Column(name = "proc_def_key")
    private String processDefinitionKey;

    // Separate from processDefinitionKey. This is the key half of the unique key-and-version pair.
    @Schema(title = "\u771f\u5b9e\u7684\u6d41\u7a0bkey")
    @Column(name = "act_proc_def_key")
    private String actProcessDefinitionKey;

    /**
     * 审批流的类型
     */
    @Column(name = "bpm_type")
    private String bpmType;

    // Bean Validation rejects null, empty or whitespace-only values, but only where validation
    // runs, such as on a validated request body or at JPA pre-persist when a validator is present.
    @NotBlank(message = "category\u4e0d\u80fd\u4e3a\u7a7a")
    private String category;

    private String tags;

    @Schema(title = "projectId")
    @Column(name = "project_id")
    private String projectId;

    @NotBlank(message = "name\u4e0d\u80fd\u4e3a\u7a7a")
    private String name;

    // The relative-path defaults apply to new instances only. An entity loaded from the database
    // takes whatever its columns hold.
    @Column(name = "user_api")
    private String userApi = "api/users";

    @Column(name = "role_api")
    private String roleApi = "api/roles";

    @Column(name = "org_api")
    private String orgApi = "api/orgs";

    @Column(name = "interface_api")
    private String interfaceApi = "";

    @Column(name = "branch_id")
    private String branchId;

    // New instances start at 0. It is the last column of the project, type and draft index.
    @Column(name = "is_draft")
    private Integer isDraft = 0;

    @Column(name = "resource_id")
    private String resourceId;

    // Hibernate puts this value in each update's WHERE clause and increments it. A copy read at
    // version 3, saved after another save moved the row to 4, therefore fails with an optimistic
    // locking exception.
    @Version
    @Schema(title = "\u4e50\u89c2\u9501"
            , extensions = @Extension(properties =
            {@ExtensionProperty(name = "help", value = "")}))
    private Integer version = 1;
    // The column is non-null, and the initializer keeps the field filled until Hibernate's
    // CreationTimestamp overwrites it with the insert time.
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @CreatedDate
    @Temporal(TemporalType.TIMESTAMP)
    @CreationTimestamp
    @Column(name = "create_time", nullable = false)
    @Schema(title = "\u521b\u5efa\u65f6\u95f4"
            , extensions = @Extension(properties =
            {@ExtensionProperty(name = "help", value = "")}))
    private Date createTime = new Date();

    // Set by AuditingEntityListener from the configured auditor when the entity is first saved.
    // Without an auditor provider it stays as the caller left it.
    @Schema(title = "\u521b\u5efa\u4eba"
            , extensions = @Extension(properties =
            {@ExtensionProperty(name = "help", value = "")}))
    @Column(name = "create_by")
    @CreatedBy
    private String createBy;
    @Column(name = "create_by_name")
    private String createByName;

    // Hibernate overwrites this on insert and on each update, so a value set by a caller does not
    // survive a save.
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @Temporal(TemporalType.TIMESTAMP)
    @UpdateTimestamp
    @LastModifiedDate
    @Column(name = "last_modify_time", nullable = false)
    @Schema(title = "\u4fee\u6539\u65f6\u95f4"
            , extensions = @Extension(properties =
            {@ExtensionProperty(name = "help", value = "")}))
    private Date lastModifyTime = new Date();

    // The auditing listener refreshes this on each save when an auditor is available.
    @Schema(title = "\u4fee\u6539\u4eba"
            , extensions = @Extension(properties =
            {@ExtensionProperty(name = "help", value = "")}))
    @Column(name = "last_modify_by")
    @LastModifiedBy
    private String lastModifyBy;

    @Column(name = "tenant_id")
    private String TenantId;

    /**
     * 非db字段
     */
    @Transient
    private String content;

    /**
     * bpm运行中 | 待办
     */
    @Transient
    private Integer todoTaskCount = 0;
    /**
     * 完成的instance
     */
    @Transient
    private Integer finishedInstCount = 0;

    // Like the other transient fields, this is never read from or written to the table. After a
    // load, content and this field are null and the two counts are 0 until a caller fills them.
    @Transient
    private Date createTimeForPrimeNgFilter;


    /**
     * 持久化前根据当前登录用户填充 createByName
     */
    @PrePersist
    public void setCreateByNamePreCreate() {
        // Runs only before the first insert, so later updates never recompute createByName.
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if(authentication != null && authentication.isAuthenticated()) {
            // A Spring Security User yields its username and a Keycloak principal the given name
            // from its access token. Any other principal, or an absent or unauthenticated
            // authentication, leaves createByName as it was.
            Object principal = authentication.getPrincipal();
            if (principal instanceof User) {
                createByName = ((User)principal).getUsername();
            } else if (principal instanceof KeycloakPrincipal) {
                KeycloakPrincipal keycloakPrincipal =(KeycloakPrincipal) principal;
                AccessToken token =keycloakPrincipal.getKeycloakSecurityContext().getToken();
                // The given_name claim may be missing from the token, and then createByName
                // becomes null.
                createByName = token.getGivenName();
            }
        }
    }


    public String getId() {
        return id;
    }

    public Integer getProcessDefinitionVersion() {
        return processDefinitionVersion;
    }

    public String getProcessDefinitionKey() {
        return processDefinitionKey;
    }

    public String getActProcessDefinitionKey() {
        return actProcessDefinitionKey;
    }

    public String getBpmType() {
        return bpmType;
    }

    public String getCategory() {
        return category;
    }

    public String getTags() {
        return tags;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getName() {
        return name;
    }

    public String getUserApi() {
        return userApi;
    }

    public String getRoleApi() {
        return roleApi;
    }

    public String getOrgApi() {
        return orgApi;
    }

    public String getInterfaceApi() {
        return interfaceApi;
    }

    public String getBranchId() {
        return branchId;
    }

    public Integer getIsDraft() {
        return isDraft;
    }

    public String getResourceId() {
        return resourceId;
    }

    public Integer getVersion() {
        return version;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getCreateBy() {
        return createBy;
    }

    public String getCreateByName() {
        return createByName;
    }

    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    public String getLastModifyBy() {
        return lastModifyBy;
    }

    public String getTenantId() {
        return TenantId;
    }

    public String getContent() {
        return content;
    }

    public Integer getTodoTaskCount() {
        return todoTaskCount;
    }

    public Integer getFinishedInstCount() {
        return finishedInstCount;
    }

    public Date getCreateTimeForPrimeNgFilter() {
        return createTimeForPrimeNgFilter;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProcessDefinitionVersion(Integer processDefinitionVersion) {
        this.processDefinitionVersion = processDefinitionVersion;
    }

    public void setProcessDefinitionKey(String processDefinitionKey) {
        this.processDefinitionKey = processDefinitionKey;
    }

    public void setActProcessDefinitionKey(String actProcessDefinitionKey) {
        this.actProcessDefinitionKey = actProcessDefinitionKey;
    }

    public void setBpmType(String bpmType) {
        this.bpmType = bpmType;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserApi(String userApi) {
        this.userApi = userApi;
    }

    public void setRoleApi(String roleApi) {
        this.roleApi = roleApi;
    }

    public void setOrgApi(String orgApi) {
        this.orgApi = orgApi;
    }

    public void setInterfaceApi(String interfaceApi) {
        this.interfaceApi = interfaceApi;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public void setIsDraft(Integer isDraft) {
        this.isDraft = isDraft;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    // Incoming JSON for this setter must match yyyy-MM-dd HH:mm:ss and is read as GMT+8 time,
    // mirroring the output format on the field.
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public void setCreateByName(String createByName) {
        this.createByName = createByName;
    }

    // Parses JSON the same way as setCreateTime. Hibernate's UpdateTimestamp replaces the value on
    // the next save.
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setLastModifyBy(String lastModifyBy) {
        this.lastModifyBy = lastModifyBy;
    }

    public void setTenantId(String TenantId) {
        this.TenantId = TenantId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    // Held only in memory, so the count is back to 0 whenever the entity is loaded again.
    public void setTodoTaskCount(Integer todoTaskCount) {
        this.todoTaskCount = todoTaskCount;
    }

    public void setFinishedInstCount(Integer finishedInstCount) {
        this.finishedInstCount = finishedInstCount;
    }

    public void setCreateTimeForPrimeNgFilter(Date createTimeForPrimeNgFilter) {
        this.createTimeForPrimeNgFilter = createTimeForPrimeNgFilter;
    }
}
