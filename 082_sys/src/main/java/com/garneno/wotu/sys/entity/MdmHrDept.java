/*
 * Maps one department row of the MDM_HR_NEWDEPT table through MyBatis-Plus annotations, with
 * Lombok generating accessors, equals/hashCode, toString and chainable setters that return the
 * object itself. Each row is keyed by deptid and names a superior department code in partdeptid.
 */
package com.garneno.wotu.sys.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.time.LocalDateTime;

@Data
@Accessors(chain = true)
@ToString
@TableName(value = "MDM_HR_NEWDEPT")
@Schema(name = "MdmHrDept对象", description = "")
public class MdmHrDept implements Serializable {

	private static final long serialVersionUID=1L;

    @Schema(title = "部门编码")
    @TableId
    private String              deptid;
    @Schema(title = "描述")
    private String              deptname;
    @Schema(title = "状态")
    private String              isfc;
    @Schema(title = "上级部门编码")
    private String              partdeptid;
    @Schema(title = "部门类别")
    private String unittypeid;
    @Schema(title = "部门类别描述")
    private String unittype;
    @Schema(title = "地点代码")
    private String cityid;
    @Schema(title = "地点代码描述")
    private String city;
    @Schema(title = "公司")
    private String company;
    @Schema(title = "公司内部识别码")
    private String branchid;
    private String sylcid;
    private LocalDateTime       createtime;
    private LocalDateTime       lastmodifytime;

}
