/*
 * Maps employee rows from VW_MDM_HR_NEWPERSON for MyBatis-Plus, binding every field to an explicit
 * upper-case column through @TableField. Lombok supplies getters, setters that return this for
 * chaining, toString, and equals/hashCode over all fields. Code fields such as deptid and company
 * sit beside their matching description columns, so a row carries both without a join.
 */
package com.garneno.wotu.sys.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.io.Serializable;

@Data
@Accessors(chain = true)
@ToString
@EqualsAndHashCode
@TableName(value = "VW_MDM_HR_NEWPERSON")
@Schema(title = "MdmHrPerson对象", description = "")
public class MdmHrPerson implements Serializable {
    private static final long   serialVersionUID = 1L;

    @Schema(title = "员工ID")
    @TableField("EMPLID")
    @TableId
    private String emplid;
    @Schema(title = "职位状态")
    @TableField("EFF_STATUS")
    private String effStatus;
    @Schema(title = "姓名")
    @TableField("NAME")
    private String              name;
    @Schema(title = "职位编号")
    @TableField("POSITION_NBR")
    private String positionNbr;
    @Schema(title = "职位名称")
    @TableField("POSITION_NBR_DESCR")
    private String positionNbrDescr;
    @Schema(title = "部门编码")
    @TableField("DEPTID")
    private String              deptid;
    @Schema(title = "部门名称")
    @TableField("DEPT_DESCR")
    private String deptDescr;
    @Schema(title = "公司编号")
    @TableField("COMPANY")
    private String              company;
    @Schema(title = "公司名称")
    @TableField("COMPANY_DESCR")
    private String companyDescr;
}
