/*
 * Carries a signed-in sales employee's identity, roles, store and supplier ids, access and refresh
 * tokens, client type and an optional proxy user as one serializable object. Lombok generates the
 * accessors, equals, hashCode, toString, a builder and both constructors. storeId and supplierId
 * are written to JSON as strings, so clients that read JSON numbers as doubles keep every digit
 * beyond 2^53.
 */
package com.garneno.wotu.auth.core.model;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SaleEmployeeDTO implements Serializable {

    /**
     * 登陆人id
     */
    private Long employeeId;
    /**
     * 登陆账号或手机号
     */
    private String loginNameOrMobile;
    /**
     * 登陆人姓名
     */
    private String employeeName;
    /**
     * 登陆人登陆账号
     */
    private String loginName;
    /**
     * 员工角色id
     */
    private String roleId;
    /**
     * 员工角色名称
     */
    private String roleName;
    /**
     * 登陆人 公司/药店 id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long storeId;
    /**
     * 登陆人 公司 药店名称
     */
    private String storeName;
    /**
     * 登陆人 供应商 id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long supplierId;
    /**
     * 登陆人角色类型
     */
    private String roleType;
    /**
     * zhcai使用的token
     */
    private String zhcaiToken;
    /**
     * 登陆人token
     */
    private String token;
    /**
     * 刷新token
     */
    private String refreshToken;
    /**
     * 登录端
     */
    private String clientType;
    /**
     * 员工角色列表
     */
    private List<RoleDTO> roleList;
    /**
     * 角色类型，系统类型
     */
    private Integer sysRoleType;
    /**
     * 代理人信息
     */
    private SysOrgEmployeeDTO proxyUser;
    /**
     * 员工手机号
     */
    private String employeeMobile;
    /**
     * 用户所在集团
     */
    private String companyId;
}
