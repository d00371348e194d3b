/*
 * Before any method annotated with DateConcat runs, it rewrites that call's argument objects in
 * place. It looks at each field carrying DateConcat, parses its current value as a date and stores
 * it back formatted with the annotation's DateType pattern. The target method then sees the
 * reformatted fields.
 */
package com.garneno.wotu.ex.annotation;

import cn.hutool.core.date.DateUtil;

import com.garneno.wotu.Conv;

import java.lang.reflect.Field;
import java.util.Objects;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

/**
 * 
 * 日期拼接切面
 * 
 */
@Slf4j
@Aspect
public class DateConcatAspect {
	@Pointcut("@annotation(com.garneno.wotu.ex.annotation.DateConcat)")
	private void pointcut() {
	}
	
	/**
	 * The method annotation only triggers the aspect; the formatting patterns come from the field
	 * annotations inside each argument.
	 */
	@Before("pointcut() && @annotation(dateConcat)")
	public void brfore(JoinPoint point, DateConcat dateConcat) {
		Object[] args = point.getArgs();
		initDate(args);
	}

	@SneakyThrows
	private void initDate(Object[] objects) {
		if (Objects.isNull(objects)) {
			return;
		}
		for (Object object: objects) {
			if(Objects.isNull(object)) {
				continue;
			}
			// Only fields declared directly on the argument's own class are scanned, so annotated
			// fields inherited from a superclass are left unchanged.
			Field[] declaredFields = object.getClass().getDeclaredFields();
			for (Field field : declaredFields) {
				if (Objects.isNull(field)) {
					continue;
				}
				DateConcat annotation = field.getAnnotation(DateConcat.class);
				if (Objects.isNull(annotation)) {
					continue;
				}
				field.setAccessible(true);
				Object fieldsValue = field.get(object);
				// The value is converted to a string, parsed into a date, then formatted with the
				// pattern from the field's DateType, and the result replaces the field's value.
				String startDate = DateUtil.format(DateUtil.parse(Conv.asString(fieldsValue)),annotation.value().getVal());
				field.set(object, startDate);
			}
		}
	}
}
