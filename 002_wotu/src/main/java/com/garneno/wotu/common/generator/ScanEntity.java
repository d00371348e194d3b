/*
 * Finds the classes annotated with javax.persistence @Entity under a base package by scanning the
 * classpath. It returns each one as its full and short class name.
 */
package com.garneno.wotu.common.generator;

import com.garneno.wotu.common.bean.vo.ClassVo;

import javax.persistence.Entity;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;

/**
 * 扫描包下的 @Entity 类
 */
public class ScanEntity {

    public List<ClassVo> getAllEntity(String basePackage) {
        // Passing false turns off the default filters for Spring stereotype annotations, so only
        // the @Entity filter added next decides what is found.
        ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
        provider.addIncludeFilter(new AnnotationTypeFilter(Entity.class));
        return provider.findCandidateComponents(basePackage).stream()
                .map(bd -> new ClassVo(bd.getBeanClassName(), ClassUtils.getShortName(bd.getBeanClassName())))
                .collect(Collectors.toList());
    }
}
