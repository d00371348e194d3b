/*
 * Scans every bean definition of the application context and reflects on each bean type's
 * interfaces. Each annotated interface, with its annotated methods and their parameters, becomes a
 * ClassInfo holding ClassMethodInfo and ClassMethodParamterInfo entries. The catalog getters rerun
 * the whole scan on every call and then filter the result, so nothing is cached. getTypeInfo
 * resolves a class by name through the context's class loader and returns only its names.
 */
package com.garneno.wotu.bpm.service;

import com.garneno.wotu.bpm.annotation.BpmComponentDescription;
import com.garneno.wotu.bpm.vo.ClassInfo;
import com.garneno.wotu.bpm.vo.ClassMemberInfo;
import com.garneno.wotu.bpm.vo.ClassMethodInfo;
import com.garneno.wotu.bpm.vo.ClassMethodParamterInfo;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.util.ClassUtils;

/**
 * The components process models can call in expressions: every bean implementing an interface
 * marked @BpmComponentDescription, listed under its bean name with the interface's described
 * methods and their parameters.
 */
@Service
public class EnvironmentVariableService {

    /**
     * Supplies the bean names, the bean types and the class loader used by getTypeInfo.
     */
    @Autowired
    private ApplicationContext applicationContext;

    public List<ClassInfo> getAllBpmnInterfaceComponents() {
        List<ClassInfo> result = new ArrayList<>();
        // A bean with two annotated interfaces yields two entries under the same bean name. An
        // interface implemented by two beans yields one entry per bean.
        for (String name : applicationContext.getBeanDefinitionNames()) {
            // getType gives null when the type cannot be determined; such beans are skipped rather
            // than failing the scan.
            Class<?> beanType = applicationContext.getType(name);
            if (beanType == null) {
                continue;
            }
            // Only interfaces of the bean's class and its superclasses are checked; an annotation
            // placed on the bean class itself is ignored.
            for (Class<?> type : ClassUtils.getAllInterfacesForClass(beanType)) {
                BpmComponentDescription desc = type.getAnnotation(BpmComponentDescription.class);
                if (desc == null) {
                    continue;
                }
                ClassInfo info = typeInfo(type);
                // Overwrites the simple interface name set by typeInfo with the bean name.
                // AssemblyQualifiedName still holds the interface's full name.
                info.setName(name);
                info.setAuthor(desc.author());
                info.setDescription(desc.description());
                info.setCatalog(desc.catalog());
                info.setStartId(desc.startId());
                List<ClassMemberInfo> members = new ArrayList<>();
                // getMethods includes inherited public methods, and their order is not guaranteed,
                // so member order may vary. Methods without the annotation are left out.
                for (Method m : type.getMethods()) {
                    BpmComponentDescription md = m.getAnnotation(BpmComponentDescription.class);
                    if (md != null) {
                        members.add(methodInfo(m, md));
                    }
                }
                info.setMembers(members);
                result.add(info);
            }
        }
        return result;
    }

    /**
     * The components of one catalog (the catalog of their interface's @BpmComponentDescription).
     */
    public List<ClassInfo> getAutoCompleteComponents() {
        return ofCatalog("AutoComplete");
    }

    public List<ClassInfo> getAllDomainBillTypeComponents() {
        // Like the other catalog getters, this pays for a full context scan on each call.
        return ofCatalog("DomainBillType");
    }

    public List<ClassInfo> getSystemTypeComponents() {
        return ofCatalog("SystemType");
    }

    /**
     * resolveClassName throws IllegalArgumentException for a name it cannot resolve. The result
     * carries only the simple and full names, with no members or annotation values.
     */
    public ClassInfo getTypeInfo(String typeName) {
        return typeInfo(ClassUtils.resolveClassName(typeName, applicationContext.getClassLoader()));
    }

    private List<ClassInfo> ofCatalog(String catalog) {
        // The match is exact and case-sensitive: ofCatalog("AutoComplete") drops a component whose
        // catalog is "autocomplete".
        return getAllBpmnInterfaceComponents().stream().filter(c -> catalog.equals(c.getCatalog())).collect(Collectors.toList());
    }

    /**
     * Copies the method's annotation values and adds one parameter entry per declared parameter,
     * in declaration order.
     */
    private ClassMethodInfo methodInfo(Method m, BpmComponentDescription md) {
        ClassMethodInfo info = new ClassMethodInfo();
        info.setName(m.getName());
        info.setMethodName(m.getName());
        // toGenericString keeps modifiers and generic types, for example "public abstract
        // java.util.List<java.lang.String> foo(int)".
        info.setSignature(m.toGenericString());
        info.setMemberTypes("Method");
        // Return and parameter types are reduced to their simple and full names; their members are
        // not described.
        info.setReturnType(typeInfo(m.getReturnType()));
        info.setAuthor(md.author());
        info.setDescription(md.description());
        info.setCatalog(md.catalog());
        info.setRequire(md.isRequire());
        info.setUnique(md.isUnique());
        List<ClassMethodParamterInfo> params = new ArrayList<>();
        for (Parameter p : m.getParameters()) {
            ClassMethodParamterInfo pi = new ClassMethodParamterInfo();
            // Without the -parameters compiler flag, these names come back as arg0, arg1 and so
            // on.
            pi.setName(p.getName());
            pi.setParameterType(typeInfo(p.getType()));
            BpmComponentDescription pd = p.getAnnotation(BpmComponentDescription.class);
            // An unannotated parameter still gets an entry, with author, description and catalog
            // left unset.
            if (pd != null) {
                pi.setAuthor(pd.author());
                pi.setDescription(pd.description());
                pi.setCatalog(pd.catalog());
            }
            params.add(pi);
        }
        info.setParameters(params);
        return info;
    }

    private ClassInfo typeInfo(Class<?> type) {
        ClassInfo info = new ClassInfo();
        // For java.util.List this gives "List" here and "java.util.List" below.
        info.setName(type.getSimpleName());
        info.setAssemblyQualifiedName(type.getName());
        return info;
    }
}
