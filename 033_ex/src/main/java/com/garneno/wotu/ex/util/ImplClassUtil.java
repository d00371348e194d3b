package com.garneno.wotu.ex.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.util.ClassUtils;

public class ImplClassUtil {
    /**
     * The program's classes: the package that the program scans, with its JPA repositories,
     * entities and mappers.
     */
    private static final String PROGRAM_PACKAGE = "com.garneno.wotu";

    /** The classes found per type: the class path does not change while the program runs. */
    private static final Map<Class<?>, List<Class<?>>> ASSIGNED = new ConcurrentHashMap<>();

    /**
     * The concrete classes, other than the type itself, that extend or implement the type, found
     * on the class path among the program's classes; scanned once per type.
     */
    public static List<Class<?>> getAllAssignedClass(Class<?> type) throws ClassNotFoundException {
        List<Class<?>> known = ASSIGNED.get(type);
        if (known != null) {
            return known;
        }
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AssignableTypeFilter(type));
        List<Class<?>> classes = new ArrayList<>();
        for (BeanDefinition candidate : scanner.findCandidateComponents(PROGRAM_PACKAGE)) {
            Class<?> found = ClassUtils.forName(candidate.getBeanClassName(), type.getClassLoader());
            if (found != type) {
                classes.add(found);
            }
        }
        ASSIGNED.put(type, classes);
        return classes;
    }
}
