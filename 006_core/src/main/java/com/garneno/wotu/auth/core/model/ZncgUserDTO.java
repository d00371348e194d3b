/*
 * Extends SysOrgEmployeeDTO with the purchase store, permission type, source system and the store,
 * branch and province values that scope a user's permissions.
 */
package com.garneno.wotu.auth.core.model;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok's generated equals and hashCode skip superclass fields by default, so inherited employee
 * fields are ignored in comparisons.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ZncgUserDTO extends SysOrgEmployeeDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 采购门店ID
	 */
	private Long purchaseStoreId;

	/**
	 * 权限类型
	 */
	private Integer permissionType;

	/**
	 * 来源系统
	 */
	private Integer systemSource;

	/**
	 * 当前用户所拥有的门店权限
	 */
	private List<Long> permissionStoreIdList;

	/**
	 * 当前用户所拥有的行事业部权限
	 */
	private List<String> permissionBranchIdList;

	private List<Long> yjjStoreIdList;

	private List<String> yjjBranchIdList;

	/**
	 * 当前用户权限所在的省份编码
	 */
	private String permissionStoreProvinceCode;
}
