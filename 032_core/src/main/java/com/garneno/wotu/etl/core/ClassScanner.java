/*
 * Finds the classes in a package, and optionally in its subpackages, on every classpath root, and
 * turns each .class resource URL back into a class name. The package predicate filters by package
 * name before a class is loaded. The class predicate filters the loaded classes. A null predicate
 * accepts everything.
 */
package com.garneno.wotu.etl.core;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

/**
 * 扫描 classpath 上某个包 (可含子包) 下的所有类
 */
public class ClassScanner {
    private final String basePackage;
    private final boolean recursive;
    private final Predicate<String> packagePredicate;
    private final Predicate<Class<?>> classPredicate;

    public ClassScanner(String basePackage, boolean recursive, Predicate<String> packagePredicate, Predicate<Class<?>> classPredicate) {
        this.basePackage = basePackage;
        this.recursive = recursive;
        this.packagePredicate = packagePredicate;
        this.classPredicate = classPredicate;
    }

    public Set<Class<?>> doScanAllClasses() throws IOException, ClassNotFoundException {
        String path = basePackage.replace('.', '/');
        Set<Class<?>> classes = new LinkedHashSet<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Resource[] resources = new PathMatchingResourcePatternResolver(loader)
                .getResources("classpath*:" + path + (recursive ? "/**/*.class" : "/*.class"));
        for (Resource resource : resources) {
            String url = resource.getURL().toString();
            // Takes the text from the last occurrence of the package path up to the end, minus
            // ".class". For example, ".../com/a/b/C.class" with path "com/a" becomes "com.a.b.C",
            // and a nested class keeps its "$".
            String name = url.substring(url.lastIndexOf(path + "/"), url.length() - ".class".length()).replace('/', '.');
            String pkg = name.substring(0, name.lastIndexOf('.'));
            if (packagePredicate != null && !packagePredicate.test(pkg)) {
                continue;
            }
            // initialize=false loads the class without running its static initializers, using the
            // same loader that found the resources.
            Class<?> clazz = Class.forName(name, false, loader);
            if (classPredicate == null || classPredicate.test(clazz)) {
                classes.add(clazz);
            }
        }
        return classes;
    }
}
