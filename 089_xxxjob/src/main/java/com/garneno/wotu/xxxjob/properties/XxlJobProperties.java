/*
 * Root configuration bound from keys under xxl.job: the admin endpoint URLs that XxlJobService
 * posts to, a default job group, and nested admin, executor and login groups. XxlJobLoginService
 * registers it through EnableConfigurationProperties, and both services receive that same bean.
 * The login group supplies the URL and credentials for the scheduled login.
 */
package com.garneno.wotu.xxxjob.properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "xxl.job", ignoreUnknownFields = true)
public class XxlJobProperties {

    private static final Logger log = LoggerFactory.getLogger(XxlJobProperties.class);


    /**
     * These are full endpoint URLs, each used unchanged as a POST target by XxlJobService; nothing
     * here joins them to the admin address.
     */
    String addUrl;
    String updateUrl;
    String deleteUrl;
    String startUrl;
    String stopUrl;
    String triggerUrl;
    /**
     * This default group is sent by addJob when the entity's group is blank; if it is unset too,
     * the form value is null.
     */
    String jobGroup;
    XxlJobAdminProperties admin;
    XxlJobExecutorProperties executor;
    /**
     * Read by XxlJobLoginService for the login URL, user name and password; getLogin returns null
     * when no login keys are bound.
     */
    XxlJobLoginProperties login;

    public String getAddUrl() {
        return addUrl;
    }
    public String getUpdateUrl() {
        return updateUrl;
    }
    public String getDeleteUrl() {
        return deleteUrl;
    }
    public String getStartUrl() {
        return startUrl;
    }
    public String getStopUrl() {
        return stopUrl;
    }

    public String getTriggerUrl() {
        return triggerUrl;
    }

    public String getJobGroup() {
        return jobGroup;
    }

    public XxlJobAdminProperties getAdmin() {
        return admin;
    }

    public XxlJobExecutorProperties getExecutor() {
        return executor;
    }

    public XxlJobLoginProperties getLogin() {
        return login;
    }

    public void setAddUrl(String addUrl) {
        this.addUrl = addUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public void setDeleteUrl(String deleteUrl) {
        this.deleteUrl = deleteUrl;
    }

    public void setStartUrl(String startUrl) {
        this.startUrl = startUrl;
    }

    public void setStopUrl(String stopUrl) {
        this.stopUrl = stopUrl;
    }

    public void setTriggerUrl(String triggerUrl) {
        this.triggerUrl = triggerUrl;
    }

    public void setJobGroup(String jobGroup) {
        this.jobGroup = jobGroup;
    }

    public void setAdmin(XxlJobAdminProperties admin) {
        this.admin = admin;
    }

    public void setExecutor(XxlJobExecutorProperties executor) {
        this.executor = executor;
    }

    public void setLogin(XxlJobLoginProperties login) {
        this.login = login;
    }
}
