/*
 * Carries an organization employee's account data (identity, store and supplier links, role
 * fields, tokens and client type), with Lombok generating accessors, a builder and both
 * constructors. Equality, the builder and the all-args constructor cover only fields declared
 * here, not those inherited from CommonAccountDTO. Jackson writes storeId and supplierId as JSON
 * strings, not numbers.
 */
package com.garneno.wotu.auth.core.model;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.List;

@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SysOrgEmployeeDTO extends CommonAccountDTO implements Serializable {


    private Long employeeId;
    /**
     * 登录名称或手机号
     */
    private String loginNameOrMobile;

    /**
     * 员工名称
     */
    private String employeeName;

    /**
     * 登录名
     */
    private String loginName;

    /**
     * 员工电话
     */
    private String employeeMobile;

    /**
     * 门店ID
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long storeId;

    /**
     * 门店名称
     */
    private String storeName;

    /**
     * 供方ID
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long supplierId;


    /**
     * 供方名称
     */
    private String supplierName;

    private String roleId;

    private String roleName;

    private String roleType;

    private String zhcaiToken;

    private String token;

    private String refreshToken;

    private String clientType;

    /**
     * A list of roles kept alongside the single roleId, roleName and roleType fields; nothing here
     * keeps them in step, and a null list means none was set.
     */
    private List<RoleDTO> roleList;

    /**
     * 公司ID
     */
    private Long companyId;

    private Integer sysRoleType;

    // 云商ID
    private Long cloudSuppId;

    // 代理登录使用
    private SysOrgEmployeeDTO proxyUser;

}
