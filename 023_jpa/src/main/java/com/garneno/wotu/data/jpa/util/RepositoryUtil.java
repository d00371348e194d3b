/*
 * Resolves a DTO class name to its repository bean: the class is loaded and instantiated, its
 * RepositoryBean annotation gives a bean name, and that bean is fetched from the application
 * context as a DataBaseRepository.
 */
package com.garneno.wotu.data.jpa.util;

import com.garneno.wotu.ApplicationContextHelper;
import com.garneno.wotu.data.jpa.DataBaseRepository;
import com.garneno.wotu.data.jpa.annotation.RepositoryBean;

/**
 * RepositoryUtil工具类
 */
public class RepositoryUtil {

	/**
	 * 根据dto实体类名获取其仓库实例
	 */
	public static DataBaseRepository getRepository(String className) throws Exception {
		// Instantiation needs an accessible no-argument constructor; an unknown class name or a
		// failing constructor propagates as a checked exception.
		Class<?> clazz = Class.forName(className).getDeclaredConstructor().newInstance().getClass();
		// 获取注解属性
		if (!clazz.isAnnotationPresent(RepositoryBean.class)) {
			throw new RuntimeException(String.format("未指定RepositoryBean属性。className：%s", className));
		}
		RepositoryBean annotation = clazz.getAnnotation(RepositoryBean.class);
		DataBaseRepository repository = ApplicationContextHelper.getBean(annotation.value(), DataBaseRepository.class);
		return repository;
	}
}
