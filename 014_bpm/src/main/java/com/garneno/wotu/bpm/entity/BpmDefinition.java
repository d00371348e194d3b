/*
 * JPA entity stored in table act_re_bpm, holding definition keys, version, type, project, branch,
 * draft flag and API paths. Spring Data auditing and Hibernate timestamps fill the creation and
 * modification times. The auditing listener fills the creator and modifier users. A pre-persist
 * callback copies a display name for the current user from the security context. Four transient
 * fields carry counts and a filter date that are never stored.
 */
package com.garneno.wotu.bpm.entity;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.extensions.Extension;
import io.swagger.v3.oas.annotations.extensions.ExtensionProperty;
import io.swagger.v3.oas.annotations.media.Schema;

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

import java.util.Date;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;
import org.keycloak.KeycloakPrincipal;
import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedBy;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;

/**
@EntityListeners： 定义了使用的监听器是AuditingEntityListener的活动监听机制。监听器作用在Entity上，而AuditingEntityListener会依据标有@CreateDate、@LastModifiedDate、@CreatedBy和@LastModifiedBy的注解在实体持久化的时候进行相应的数据填充赋值。
@JsonFormat：用于对Date类型的字段的格式化(如更改默认显示的格式)，让我们更灵活的使用。
 */

@Entity
@Table(
        name = "act_re_bpm",
        indexes = {
                @Index(columnList = "proc_def_key"),
                @Index(columnList = "act_proc_def_key"),
                @Index(columnList = "bpm_type"),
                @Index(columnList = "create_by"),
                @Index(columnList = "project_id,bpm_type,is_draft"),
                @Index(columnList = "branch_id")
        }
)
@EntityListeners(AuditingEntityListener.class)
public class BpmDefinition {

    // The primary key has no generation strategy, so the caller must assign it before the entity
    // is first saved.
    @Id
    private String id;

    @Column(name = "proc_def_version")
    private Integer processDefinitionVersion;

    @Column(name = "proc_def_key")
    private String processDefinitionKey;

    @Schema(title = "真实的流程key")
    @Column(name = "act_proc_def_key")
    private String actProcessDefinitionKey;

    @Column(name = "bpm_type")
    private String bpmType;

    // Enforced only where Bean Validation runs. Null, empty and whitespace-only strings all fail.
    @NotBlank(message = "category不能为空")
    private String category;

    // With no @Column, the column names for this field, category and name come from the configured
    // naming strategy.
    private String tags;

    @Schema(title = "projectId")
    @Column(name = "project_id")
    private String projectId;

    @NotBlank(message = "name不能为空")
    private String name;

    // These defaults apply to new instances only. A row loaded from the database overwrites them
    // with its stored values, including null.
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

    // Defaults to 0 on new instances. The composite index on project_id, bpm_type and is_draft
    // covers lookups that filter on all three columns.
    @Column(name = "is_draft")
    private Integer isDraft = 0;

    @Column(name = "resource_id")
    private String resourceId;

    // Optimistic lock counter that starts at 1. Each update checks and increments it, so saving a
    // stale copy fails with an optimistic locking exception instead of overwriting newer data.
    private @Version
    @Schema(title = "乐观锁", extensions = @Extension(properties = @ExtensionProperty(name = "help", value = "")))
    Integer version = 1;


    // The initializer, Hibernate's @CreationTimestamp and the auditing listener's @CreatedDate can
    // all set this value, so it is filled before insert as the non-null column requires. JSON
    // output uses the pattern yyyy-MM-dd HH:mm:ss in GMT+8.
    @CreatedDate
    @Temporal(TemporalType.TIMESTAMP)
    @CreationTimestamp
    @Column(name = "create_time", nullable = false)
    @Schema(title = "创建时间", extensions = @Extension(properties = @ExtensionProperty(name = "help", value = "")))
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createTime = new Date();

    // Filled by the auditing listener from the application's AuditorAware, if one is configured;
    // otherwise it stays null.
    @Schema(title = "创建人", extensions = @Extension(properties = @ExtensionProperty(name = "help", value = "")))
    @Column(name = "create_by")
    @CreatedBy
    private String createBy;

    // The auditing listener does not fill this field; setCreateByNamePreCreate fills it just
    // before the first insert.
    @Column(name = "create_by_name")
    private String createByName;

    // Hibernate and the auditing listener both refresh this on every update, so it always reflects
    // the latest write, never the creation time.
    @UpdateTimestamp
    @LastModifiedDate
    @Temporal(TemporalType.TIMESTAMP)// 定义字段在数据库表中的存储类型
    @Column(name = "last_modify_time", nullable = false)
    @Schema(title = "修改时间", extensions = @Extension(properties = @ExtensionProperty(name = "help", value = "")))
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date lastModifyTime = new Date();

    @Schema(title = "修改人", extensions = @Extension(properties = @ExtensionProperty(name = "help", value = "")))
    @Column(name = "last_modify_by")
    @LastModifiedBy
    private String lastModifyBy;

    @Column(name = "tenant_id")
    private String TenantId;


    /**
     * @Transient 设定这个字段将不被映射到数据库
     *
     */
    @Transient
    private String content;

    // Not stored. Because the initializer runs on every new or loaded instance, the value is 0
    // until a caller fills it.
    @Transient
    private Integer todoTaskCount = 0;

    @Transient
    private Integer finishedInstCount = 0;

    // Not stored and has no initializer, so it stays null until a caller sets it.
    @Transient
    private Date createTimeForPrimeNgFilter;

    /**
     * [ SpringBoot ] JPA 实现实体类字段自动填充 `创建人`
     */
    @PrePersist
    public void setCreateByNamePreCreate() {
        // authentication: for spring security & keycloak
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // With no authentication, or an unauthenticated one, createByName is left as it was, so a
        // value set earlier by the caller is kept. As a @PrePersist callback this runs only before
        // the first insert, so later updates never change the creator name.
        if (authentication != null && authentication.isAuthenticated()) {
            // A Spring Security User supplies its username and a Keycloak principal supplies its
            // token's given name. Any other principal type leaves the field unchanged.
            if (authentication.getPrincipal() instanceof User) {
                this.createByName = ((User) authentication.getPrincipal()).getUsername();
            } else if (authentication.getPrincipal() instanceof KeycloakPrincipal) {
                KeycloakPrincipal principal = (KeycloakPrincipal) authentication.getPrincipal();
                // Each link in this chain is dereferenced directly, so a null security context or
                // token throws during persist and the insert does not happen.
                this.createByName = principal
                        .getKeycloakSecurityContext()
                        .getToken()
                        .getGivenName();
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

    // Returns the stored Date itself, so changing the returned object also changes the entity's
    // value.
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

    // Putting the same pattern on the setter lets Jackson parse incoming text in that format as
    // GMT+8 time.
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

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setLastModifyBy(String lastModifyBy) {
        this.lastModifyBy = lastModifyBy;
    }

    // Writes the capitalised TenantId field, which maps to the tenant_id column.
    public void setTenantId(String TenantId) {
        this.TenantId = TenantId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTodoTaskCount(Integer todoTaskCount) {
        this.todoTaskCount = todoTaskCount;
    }

    public void setFinishedInstCount(Integer finishedInstCount) {
        this.finishedInstCount = finishedInstCount;
    }

    // Changes only the transient filter field; the persisted createTime is untouched.
    public void setCreateTimeForPrimeNgFilter(Date createTimeForPrimeNgFilter) {
        this.createTimeForPrimeNgFilter = createTimeForPrimeNgFilter;
    }
}
