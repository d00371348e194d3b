/*
 * Serializable carrier for a user's login identity, region, tokens, client type, company and
 * superior links, and the user, company and superior statuses, plus an optional proxy employee and
 * its type. Lombok generates accessors, equals, hashCode, toString, a builder and both
 * constructors.
 */
package com.garneno.wotu.auth.core.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * With the builder or the no-args constructor, the int status fields default to 0 and every object
 * field stays null unless set.
 */
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Data
public class UserBasicInfoDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
     * 用户ID
     */
    private Long userBasicId;

	/**
	 * 登录名或手机号
	 */
	private String loginNameOrMobile;

	/**
	 * 标签ID
	 */
	private Long tagId;
	/**
	 * 用户类型
	 */
	private String  userType;

	/**
	 * 地区标识-区县
	 */
	private String cantonCode;

	/**
	 * 地区名字
	 */
	private String cantonName;

	private String zhcaiToken;

	private String token;

	/**
	 * 刷新token
	 */
	private String refreshToken;

	/**
	 * 客户端类型
	 */
	private String clientType;

	/**
	 * 公司ID
	 */
	private Long companyId;

	/**
	 * 上级员工(门店)ID
	 */
	private Long supUserId;

	/**
	 * 用户状态
	 */
    private int userStatus;

	/**
	 * 公司状态
	 */
	private int companyStatus;

	/**
	 * 上级员工状态
	 */
	private int supUserStatus;

	/**
	 * 代理用户
	 */
	private SysOrgEmployeeDTO proxyUser;

	/**
	 * 代理用户类型
	 */
	private String proxyUserType;
}
