/*
 * Person record as JSON, with public fields and an accessor pair for each. Email, orgId and
 * isAdmin carry @JsonIgnore, so Jackson neither writes nor reads them; they are filled only
 * through setters or direct field access. contact is bound under the key "contact", and contacts
 * holds a list of OContact.
 */
package com.garneno.wotu.middleware.i9.vo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * The fields are public, so callers can change them without going through the setters.
 */
public class OPerson implements Serializable {

    // 人员openId
    public String openId;
    //  人员姓名
    public String name;
    //  头像URL
    public String photoUrl;
    //  人员手机号码
    public String phone;
    //  人员邮箱
    @JsonIgnore
    public String email;
    //  部门
    public String department;
    // 部门的OrgId
    @JsonIgnore
    public String orgId;
    // 职位
    public String jobTitle;
    // 性别
    public int gender;
    // 是否是企业管理员
    @JsonIgnore
    public String isAdmin;
    //  状态
    public int status;
    //  人员工号
    public String jobNo;
    // 扩展字段
    @JsonProperty("contact")
    public String contact;

    /**
     * Has no JSON annotation, so its key is the field name "contacts", alongside the single string
     * "contact".
     */
    public List<OContact> contacts;

    public void setOpenId(final String openId) {
        this.openId = openId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setPhotoUrl(final String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setPhone(final String phone) {
        this.phone = phone;
    }

    @JsonIgnore
    public void setEmail(final String email) {
        this.email = email;
    }

    public void setDepartment(final String department) {
        this.department = department;
    }

    @JsonIgnore
    public void setOrgId(final String orgId) {
        this.orgId = orgId;
    }

    public void setJobTitle(final String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setGender(final int gender) {
        this.gender = gender;
    }

    @JsonIgnore
    public void setIsAdmin(final String isAdmin) {
        this.isAdmin = isAdmin;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setJobNo(final String jobNo) {
        this.jobNo = jobNo;
    }

    @JsonProperty("contact")
    public void setContact(final String contact) {
        this.contact = contact;
    }

    public void setContacts(final List<OContact> contacts) {
        this.contacts = contacts;
    }

    public String getOpenId() {
        return openId;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getDepartment() {
        return department;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    /**
     * gender and status are primitive int, so a missing JSON key leaves 0 rather than null, unlike
     * the Integer fields of PersonInfo.
     */
    public int getGender() {
        return gender;
    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public int getStatus() {
        return status;
    }

    public String getJobNo() {
        return jobNo;
    }

    public String getContact() {
        return contact;
    }

    public List<OContact> getContacts() {
        return contacts;
    }
}
