/*
 * Maps one row of act_re_bpm_cc, linking a process key, a project and a branch to one staff
 * member. Hibernate fills the id from the custom_id generator on insert and stamps createTime and
 * lastModifyTime. The @PrePersist callback reads the current Spring Security authentication to set
 * createByName. The other fields are plain values moved through the getters and setters, and JSON
 * dates use one fixed pattern in the GMT+8 zone.
 */
package com.garneno.wotu.bpm.entity;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.extensions.Extension;
import io.swagger.v3.oas.annotations.extensions.ExtensionProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Index;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotBlank;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.UpdateTimestamp;
import org.keycloak.KeycloakPrincipal;
import org.keycloak.representations.AccessToken;
import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.LastModifiedBy;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.annotation.Version;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;

/**
 *抄送
 */
@Table(name = "act_re_bpm_cc", indexes = {
        @Index(columnList = "proc_def_key"),
        @Index(columnList = "act_proc_def_key,deleteFlag"),
        @Index(columnList = "branchId")
}
)
@Entity
public class BpmCC {
    // The generator registered as custom_id fills this on insert, so a new record is normally
    // saved with it unset. Its strategy class is the one named in the annotation. Both the JPA and
    // the Spring Data Id annotations mark it as the key.
    @Id
    @javax.persistence.Id
    @Schema(description = "Id")
    @GenericGenerator(name = "custom_id", strategy = "com.garneno.wotu.data.jpa.IdGenerator")
    @GeneratedValue(generator = "custom_id")
    private Long id;

    @Column(name = "proc_def_key")
    private String processDefinitionKey;

    // Kept in its own column, apart from processDefinitionKey. The index on act_proc_def_key
    // together with deleteFlag serves queries that filter on this key and the flag at once.
    @Schema(title = "\u771f\u5b9e\u7684\u6d41\u7a0bkey")
    @Column(name = "act_proc_def_key")
    private String actProcessDefinitionKey;

    @Schema(title = "projectId")
    private String projectId;


    /**
     * 创建的时候的name
     */
    @NotBlank(message = "name\u4e0d\u80fd\u4e3a\u7a7a")
    private String name;


    /**
     * 分公司id
     */
    private String branchId;

    /**
     * 员工id
     */
    private String staffId;

    private String staffName;

    // New instances start at 0. It is the second column of the composite index with
    // act_proc_def_key, so a lookup by key can narrow on this flag within the same index.
    private Integer deleteFlag = 0;

    // New instances start at 1. This field carries Spring Data's Version annotation, not the JPA
    // one.
    @Version
    @Schema(title = "\u4e50\u89c2\u9501"
            , extensions = @Extension(properties =
            {@ExtensionProperty(name = "help", value = "")}))
    private Integer version = 1;
    // The initializer gives a value before saving, and Hibernate's CreationTimestamp replaces it
    // with the insert time. JSON output uses the pattern in GMT+8, so an instant at 00:30 UTC
    // prints as 08:30:00.
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @CreatedDate
    @Temporal(TemporalType.TIMESTAMP)
    @CreationTimestamp
    @Schema(title = "\u521b\u5efa\u65f6\u95f4"
            , extensions = @Extension(properties =
            {@ExtensionProperty(name = "help", value = "")}))
    private Date createTime = new Date();

    @Schema(title = "\u521b\u5efa\u4eba"
            , extensions = @Extension(properties =
            {@ExtensionProperty(name = "help", value = "")}))
    @CreatedBy
    private String createBy;
    private String createByName;

    // Starts as the construction time. UpdateTimestamp then makes Hibernate overwrite it with the
    // current time on insert and on every update.
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @Temporal(TemporalType.TIMESTAMP)
    @UpdateTimestamp
    @LastModifiedDate
    @Schema(title = "\u4fee\u6539\u65f6\u95f4"
            , extensions = @Extension(properties =
            {@ExtensionProperty(name = "help", value = "")}))
    private Date lastModifyTime = new Date();

    @Schema(title = "\u4fee\u6539\u4eba"
            , extensions = @Extension(properties =
            {@ExtensionProperty(name = "help", value = "")}))
    @LastModifiedBy
    private String lastModifyBy;

    // Jackson and other bean-based tools see this as tenantId, the name taken from getTenantId and
    // setTenantId.
    private String TenantId;


    /**
     * 持久化前根据当前登录用户填充 createByName
     */
    @PrePersist
    public void setCreateByNamePreCreate() {
        // Runs only before the first insert, never on updates, so later saves leave createByName
        // as it was unless a caller sets it.
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // If there is no authentication, or it is not authenticated, the field keeps whatever a
        // caller set, or null.
        if(authentication != null && authentication.isAuthenticated()) {
            Object principal = authentication.getPrincipal();
            // Only two principal types are handled: a Spring Security User gives its username, and
            // a Keycloak principal gives the given name from its access token. Any other principal
            // leaves the field unchanged.
            if (principal instanceof User) {
                createByName = ((User)principal).getUsername();
            } else if (principal instanceof KeycloakPrincipal) {
                KeycloakPrincipal keycloakPrincipal =(KeycloakPrincipal) principal;
                AccessToken token =keycloakPrincipal.getKeycloakSecurityContext().getToken();
                // Takes the token's given_name claim, which is null when the token carries none,
                // so createByName can still end up null.
                createByName = token.getGivenName();
            }
        }
    }

    public Long getId() {
        return id;
    }

    public String getProcessDefinitionKey() {
        return processDefinitionKey;
    }

    public String getActProcessDefinitionKey() {
        return actProcessDefinitionKey;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getName() {
        return name;
    }

    public String getBranchId() {
        return branchId;
    }

    public String getStaffId() {
        return staffId;
    }

    public String getStaffName() {
        return staffName;
    }

    public Integer getDeleteFlag() {
        return deleteFlag;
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

    public void setId(Long id) {
        this.id = id;
    }

    public void setProcessDefinitionKey(String processDefinitionKey) {
        this.processDefinitionKey = processDefinitionKey;
    }

    public void setActProcessDefinitionKey(String actProcessDefinitionKey) {
        this.actProcessDefinitionKey = actProcessDefinitionKey;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public void setDeleteFlag(Integer deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    // Incoming JSON for this setter must match yyyy-MM-dd HH:mm:ss and is read as GMT+8 time.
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

    // Parses JSON the same way as setCreateTime. Any value set here is replaced by Hibernate's
    // timestamp on the next insert or update.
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
}
