/*
 * JPA entity that adds a GitLab access token to the columns inherited from BaseEntity. The table
 * indexes make code unique and gitlabAccessToken unique, so two rows cannot store the same token.
 */
package com.garneno.wotu.sys.entity;

import com.garneno.wotu.data.jpa.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;

/**
 * User扩展
 */
@Entity
@Table(name = "tb_sys_user_extend", indexes = {@Index(columnList = "code", unique = true), @Index(columnList = "gitlabAccessToken", unique = true)})
@Schema(title = "用户扩展表")
public class UserExtend extends BaseEntity {

    /**
     * gitlab 访问token
     */
    @Schema(title = "gitlab访问token")
    String gitlabAccessToken;

    // Plain getter.
    public String getGitlabAccessToken() {
        return gitlabAccessToken;
    }

    // Stores the value unchecked; a duplicate token is caught only when the unique index rejects
    // the write.
    public void setGitlabAccessToken(String gitlabAccessToken) {
        this.gitlabAccessToken = gitlabAccessToken;
    }
}
