/*
 * Lists the supported OBS vendor kinds, each tied to a lowercase name string, and maps such a name
 * back to its constant.
 */
package com.garneno.wotu.middleware.obs.config;

import com.garneno.wotu.StringUtils;

import java.util.EnumSet;

/**
 * obs厂商类型
 */
public enum ObsType {
	/**
	 * 华为云类型
	 */
	HUAWEI("huawei"),

	/**
	 * 腾讯云类型
	 */
	TENCENT("tencent"),

	/**
	 * 自适应类型
	 */
	ADAPTION("adaption");

	private String type;

	ObsType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		// Returns the lowercase name, so the lookup below compares against it rather than the
		// constant name.
		return type;
	}

	/**
	 * 获取指定obs类型名的枚举类型
	 *
	 * @param obsTypeName obs的type名
	 * @return ObsType枚举类对象
	 */
	public static ObsType fromObsTypeName(String obsTypeName) {
		if (StringUtils.isBlank(obsTypeName)) {
			throw new IllegalArgumentException("obs类型名不能为空!");
		}

		// Matching is exact and case-sensitive: "huawei" yields HUAWEI, while "HUAWEI" throws.
		return EnumSet.allOf(ObsType.class).stream()
			.filter(s -> s.toString().equals(obsTypeName))
			.findAny()
			.orElseThrow(() -> new IllegalArgumentException("错误的OBS类型名:" + obsTypeName));
	}
}
