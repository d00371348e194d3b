/*
 * Person profile, the element type of PersonResponse's data list, documented field by field
 * through Swagger @Schema. The numeric fields are boxed Integers, so they can be null. Only gender
 * and status have defaults.
 */
package com.garneno.wotu.middleware.i9.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(title = "I9人员资料表")
public class PersonInfo implements Serializable {

    @Schema(title = "人员的openid")
    private String openId;

    @Schema(title = "姓名")
    private String name;

    @Schema(title = "头像URL")
    private String photoUrl;

    @Schema(title = "手机号码")
    private String phone;

    @Schema(title = "邮箱")
    private String email;

    @Schema(title = "组织长名称")
    private String department;

    @Schema(title = "企业工号")
    private String jobNo;

    @Schema(title = "职位")
    private String jobTitle;

    /**
     * Starts at 0, the "undetermined" code in the documented 0 to 2 range, so an unset gender
     * reads as unknown rather than male or female.
     */
    @Schema(title = "性别,0: 不确定; 1: 男; 2: 女")
    private Integer gender = 0;

    /**
     * Starts at 999, which is none of the documented codes 0, 1 and 2. A status never set
     * therefore stays distinguishable from a real one, including 0 for deregistered.
     */
    @Schema(title = "状态 0: 注销，1: 正常，2: 禁用")
    private Integer status = 999;

    /**
     * Has no default, so it is null until set; set values use 0 for no and 1 for head of
     * department.
     */
    @Schema(title = "是否部门负责人 0:否， 1：是")
    private Integer orgUserType;

    @Schema(title = "扩展信息")
    private String contact;

    /**
     * staffId and orgUserType have no counterpart field in OPerson.
     */
    @Schema(title = "ZIY码")
    private String staffId;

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

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setDepartment(final String department) {
        this.department = department;
    }

    public void setJobNo(final String jobNo) {
        this.jobNo = jobNo;
    }

    public void setJobTitle(final String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setGender(final Integer gender) {
        this.gender = gender;
    }

    public void setStatus(final Integer status) {
        this.status = status;
    }

    public void setOrgUserType(final Integer orgUserType) {
        this.orgUserType = orgUserType;
    }

    public void setContact(final String contact) {
        this.contact = contact;
    }

    public void setStaffId(final String staffId) {
        this.staffId = staffId;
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

    public String getJobNo() {
        return jobNo;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public Integer getGender() {
        return gender;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getOrgUserType() {
        return orgUserType;
    }

    public String getContact() {
        return contact;
    }

    public String getStaffId() {
        return staffId;
    }
}
