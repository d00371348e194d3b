/*
 * Reads staff records from the MDM_HR_PERSON table through MyBatis-Plus. It is not a JPA entity,
 * and every column name is given explicitly. emplid is the table id. The setters return this, so a
 * record can be built in one chained expression. toString, equals and hashCode all read the same
 * thirteen fields through their getters, which keeps equality and hashing consistent.
 */
package com.garneno.wotu.sys.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * SSO 员工
 *
 */

@TableName("MDM_HR_PERSON")
@Schema(title = "ssoPerson对象", description = "")
public class SsoPerson implements Serializable{

    /**
     * A fixed serial version keeps previously serialized instances readable as long as the field
     * set stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * EMPLID is both the column mapping and the MyBatis-Plus id, so updates and deletes by id
     * match on this value.
     */
    @TableField("EMPLID")
    @TableId
    @Schema(title = "员工ID")
    private String emplid;

    @TableField("EFF_STATUS")
    @Schema(title = "职位状态")
    private String effStatus;

    @TableField("HR_STATUS_DESCR")
    @Schema(title = "状态描述")
    private String hrStatusDescr;

    @TableField("NAME")
    @Schema(title = "姓名")
    private String name;

    @TableField("POSITION_NBR")
    @Schema(title = "职位编号")
    private String positionNbr;

    @TableField("POSITION_NBR_DESCR")
    @Schema(title = "职位名称")
    private String positionNbrDescr;

    @TableField("DEPTID")
    @Schema(title = "部门编码")
    private String deptid;

    @TableField("DEPT_DESCR")
    @Schema(title = "部门名称")
    private String deptDescr;

    @TableField("COMPANY")
    @Schema(title = "公司编号")
    private String company;

    @TableField("COMPANY_DESCR")
    @Schema(title = "公司名称")
    private String companyDescr;

    @TableField("FLAG")
    @Schema(title = "A是新增，U是修改")
    private String flag;

    /**
     * The two timestamp columns have no schema title, and this class never fills them. They hold
     * whatever the table supplies.
     */
    @TableField("CREATETIME")
    private LocalDateTime createtime;

    @TableField("LASTMODIFYTIME")
    private LocalDateTime lastmodifytime;

    public String getEmplid() {
        return emplid;
    }

    public String getEffStatus() {
        return effStatus;
    }

    public String getHrStatusDescr() {
        return hrStatusDescr;
    }

    public String getName() {
        return name;
    }

    public String getPositionNbr() {
        return positionNbr;
    }

    public String getPositionNbrDescr() {
        return positionNbrDescr;
    }

    public String getDeptid() {
        return deptid;
    }

    public String getDeptDescr() {
        return deptDescr;
    }

    public String getCompany() {
        return company;
    }

    public String getCompanyDescr() {
        return companyDescr;
    }

    public String getFlag() {
        return flag;
    }

    public LocalDateTime getCreatetime() {
        return createtime;
    }

    public LocalDateTime getLastmodifytime() {
        return lastmodifytime;
    }

    /**
     * Each setter assigns its field and returns the same instance, allowing chains such as new
     * SsoPerson().setEmplid(id).setName(n).
     */
    public SsoPerson setEmplid(String emplid) {
        this.emplid = emplid;
        return this;
    }

    public SsoPerson setEffStatus(String effStatus) {
        this.effStatus = effStatus;
        return this;
    }

    public SsoPerson setHrStatusDescr(String hrStatusDescr) {
        this.hrStatusDescr = hrStatusDescr;
        return this;
    }

    public SsoPerson setName(String name) {
        this.name = name;
        return this;
    }

    public SsoPerson setPositionNbr(String positionNbr) {
        this.positionNbr = positionNbr;
        return this;
    }

    public SsoPerson setPositionNbrDescr(String positionNbrDescr) {
        this.positionNbrDescr = positionNbrDescr;
        return this;
    }

    public SsoPerson setDeptid(String deptid) {
        this.deptid = deptid;
        return this;
    }

    public SsoPerson setDeptDescr(String deptDescr) {
        this.deptDescr = deptDescr;
        return this;
    }

    public SsoPerson setCompany(String company) {
        this.company = company;
        return this;
    }

    public SsoPerson setCompanyDescr(String companyDescr) {
        this.companyDescr = companyDescr;
        return this;
    }

    public SsoPerson setFlag(String flag) {
        this.flag = flag;
        return this;
    }

    public SsoPerson setCreatetime(LocalDateTime createtime) {
        this.createtime = createtime;
        return this;
    }

    public SsoPerson setLastmodifytime(LocalDateTime lastmodifytime) {
        this.lastmodifytime = lastmodifytime;
        return this;
    }

    /**
     * Concatenates every field in declaration order. Null fields print as "null", and timestamps
     * use LocalDateTime's own string form.
     */
    @Override
    public String toString() {
        return "SsoPerson(emplid=" + this.getEmplid() + ", effStatus=" + this.getEffStatus() + ", hrStatusDescr=" + this.getHrStatusDescr() + ", name=" + this.getName() + ", positionNbr=" + this.getPositionNbr() + ", positionNbrDescr=" + this.getPositionNbrDescr() + ", deptid=" + this.getDeptid() + ", deptDescr=" + this.getDeptDescr() + ", company=" + this.getCompany() + ", companyDescr=" + this.getCompanyDescr() + ", flag=" + this.getFlag() + ", createtime=" + this.getCreatetime() + ", lastmodifytime=" + this.getLastmodifytime() + ")";
    }

    /**
     * Two records are equal only when all thirteen fields match, timestamps included. The same
     * emplid with a different lastmodifytime therefore counts as a different object.
     */
    @Override
    public boolean equals(Object o) {
        // Comparing an instance with itself returns true at once, without reading any field.
        if (o == this) return true;
        // Returns false for null and for unrelated types, because instanceof is false in both
        // cases.
        if (!(o instanceof SsoPerson)) return false;
        final SsoPerson other = (SsoPerson) o;
        // Asking the other object's canEqual lets a subclass that overrides it refuse to match a
        // plain SsoPerson. This keeps a.equals(b) and b.equals(a) in agreement.
        if (!other.canEqual((Object) this)) return false;
        final Object this$emplid = this.getEmplid();
        final Object other$emplid = other.getEmplid();
        // Two nulls count as equal. A null on only one side, or non-null values that differ under
        // their own equals, ends the comparison with false.
        if (this$emplid == null ? other$emplid != null : !this$emplid.equals(other$emplid)) return false;
        final Object this$effStatus = this.getEffStatus();
        final Object other$effStatus = other.getEffStatus();
        if (this$effStatus == null ? other$effStatus != null : !this$effStatus.equals(other$effStatus))
            return false;
        final Object this$hrStatusDescr = this.getHrStatusDescr();
        final Object other$hrStatusDescr = other.getHrStatusDescr();
        if (this$hrStatusDescr == null ? other$hrStatusDescr != null : !this$hrStatusDescr.equals(other$hrStatusDescr))
            return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$positionNbr = this.getPositionNbr();
        final Object other$positionNbr = other.getPositionNbr();
        if (this$positionNbr == null ? other$positionNbr != null : !this$positionNbr.equals(other$positionNbr))
            return false;
        final Object this$positionNbrDescr = this.getPositionNbrDescr();
        final Object other$positionNbrDescr = other.getPositionNbrDescr();
        if (this$positionNbrDescr == null ? other$positionNbrDescr != null : !this$positionNbrDescr.equals(other$positionNbrDescr))
            return false;
        final Object this$deptid = this.getDeptid();
        final Object other$deptid = other.getDeptid();
        if (this$deptid == null ? other$deptid != null : !this$deptid.equals(other$deptid)) return false;
        final Object this$deptDescr = this.getDeptDescr();
        final Object other$deptDescr = other.getDeptDescr();
        if (this$deptDescr == null ? other$deptDescr != null : !this$deptDescr.equals(other$deptDescr)) return false;
        final Object this$company = this.getCompany();
        final Object other$company = other.getCompany();
        if (this$company == null ? other$company != null : !this$company.equals(other$company)) return false;
        final Object this$companyDescr = this.getCompanyDescr();
        final Object other$companyDescr = other.getCompanyDescr();
        if (this$companyDescr == null ? other$companyDescr != null : !this$companyDescr.equals(other$companyDescr))
            return false;
        final Object this$flag = this.getFlag();
        final Object other$flag = other.getFlag();
        if (this$flag == null ? other$flag != null : !this$flag.equals(other$flag)) return false;
        final Object this$createtime = this.getCreatetime();
        final Object other$createtime = other.getCreatetime();
        if (this$createtime == null ? other$createtime != null : !this$createtime.equals(other$createtime))
            return false;
        final Object this$lastmodifytime = this.getLastmodifytime();
        final Object other$lastmodifytime = other.getLastmodifytime();
        if (this$lastmodifytime == null ? other$lastmodifytime != null : !this$lastmodifytime.equals(other$lastmodifytime))
            return false;
        return true;
    }

    /**
     * Accepts any SsoPerson, including subclasses. A subclass that adds fields would override this
     * to accept only its own type.
     */
    protected boolean canEqual(Object other) {
        return other instanceof SsoPerson;
    }

    /**
     * Combines the same thirteen fields that equals compares, so equal records always hash alike.
     * Because the fields are mutable, changing one after the record is put into a hash-based
     * collection breaks later lookups of that record.
     */
    @Override
    public int hashCode() {
        // Each step multiplies the running result by 59 and adds the next field's hash, using 43
        // for a null field. With every field null, the result goes 1 → 102 → 6061 → 357642 →
        // 21100921 → 1244954382 after five fields. The sixth multiplication overflows int and
        // wraps silently, which is acceptable for a hash.
        final int PRIME = 59;
        int result = 1;
        final Object $emplid = this.getEmplid();
        result = result * PRIME + ($emplid == null ? 43 : $emplid.hashCode());
        final Object $effStatus = this.getEffStatus();
        result = result * PRIME + ($effStatus == null ? 43 : $effStatus.hashCode());
        final Object $hrStatusDescr = this.getHrStatusDescr();
        result = result * PRIME + ($hrStatusDescr == null ? 43 : $hrStatusDescr.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $positionNbr = this.getPositionNbr();
        result = result * PRIME + ($positionNbr == null ? 43 : $positionNbr.hashCode());
        final Object $positionNbrDescr = this.getPositionNbrDescr();
        result = result * PRIME + ($positionNbrDescr == null ? 43 : $positionNbrDescr.hashCode());
        final Object $deptid = this.getDeptid();
        result = result * PRIME + ($deptid == null ? 43 : $deptid.hashCode());
        final Object $deptDescr = this.getDeptDescr();
        result = result * PRIME + ($deptDescr == null ? 43 : $deptDescr.hashCode());
        final Object $company = this.getCompany();
        result = result * PRIME + ($company == null ? 43 : $company.hashCode());
        final Object $companyDescr = this.getCompanyDescr();
        result = result * PRIME + ($companyDescr == null ? 43 : $companyDescr.hashCode());
        final Object $flag = this.getFlag();
        result = result * PRIME + ($flag == null ? 43 : $flag.hashCode());
        final Object $createtime = this.getCreatetime();
        result = result * PRIME + ($createtime == null ? 43 : $createtime.hashCode());
        final Object $lastmodifytime = this.getLastmodifytime();
        result = result * PRIME + ($lastmodifytime == null ? 43 : $lastmodifytime.hashCode());
        // The wrapped int is returned unchanged, so negative hash codes are normal.
        return result;
    }
}
