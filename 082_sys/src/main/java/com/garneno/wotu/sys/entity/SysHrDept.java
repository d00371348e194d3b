/*
 * Maps each row of table tb_sys_NEWDEPT to a MyBatis-Plus entity, with deptid as the primary key.
 * Lombok's @Data generates getters, setters, equals, hashCode and toString. @Accessors(chain =
 * true) makes each setter return this, so several fields can be set in one chained expression.
 */
package com.garneno.wotu.sys.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * MDM机构
 */
@Data
@TableName(value = "tb_sys_NEWDEPT")
@Accessors(chain = true)
@Schema(name = "MdmHrDept扩展对象", description = "")
public class SysHrDept implements Serializable {

    /**
     * Fixed id for Java serialization, needed because the class implements Serializable; changing
     * it stops data serialized earlier from being read back.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 部门编码
     */
    @Schema(title = "部门编码")
    @TableId
    private String deptid ;
    /**
     * 描述
     */
    @Schema(title = "描述")
    private String deptname ;
    /**
     * 状态
     */
    @Schema(title = "状态")
    private String isfc ;
    /**
     * 上级部门编码
     */
    @Schema(title = "上级部门编码")
    private String partdeptid ;
    /**
     * 部门类别
     */
    @Schema(title = "部门类别")
    private String unittypeid ;
    /**
     * 部门类别描述
     */
    @Schema(title = "部门类别描述")
    private String unittype ;
    /**
     * 地点代码
     */
    @Schema(title = "地点代码")
    private String cityid ;
    /**
     * 地点代码描述
     */
    @Schema(title = "地点代码描述")
    private String city ;
    /**
     * 公司
     */
    @Schema(title = "公司")
    private String company ;
    /**
     * 公司内部识别码
     */
    @Schema(title = "公司内部识别码")
    private String branchid ;

    private LocalDateTime createtime ;

    /**
     * Like createtime, nothing in this class keeps it current; the code that writes the row must
     * update it.
     */
    private LocalDateTime lastmodifytime ;

}
