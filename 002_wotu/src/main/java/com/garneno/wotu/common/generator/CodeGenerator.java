/*
 * Renders an entity class and its dao from Velocity templates and writes both under sysPath.
 * generate turns the EntityInfo into a map keyed by its property names, which are the template
 * variables. generateByMap renders entity.vm and then dao.vm with that same map, and returns both
 * written paths in a success Model.
 */
package com.garneno.wotu.common.generator;

import cn.hutool.core.bean.BeanUtil;

import com.garneno.wotu.Conv;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.common.bean.EntityInfo;
import com.garneno.wotu.mvc.Model;
import com.garneno.wotu.studio.design.utils.VelocityUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 按模板生成实体类和 dao, 写到 sysPath 下的包路径
 */
public class CodeGenerator {

    public Object generate(EntityInfo entityInfo) {
        return generateByMap(BeanUtil.beanToMap(entityInfo));
    }

    public Object generateByMap(Map<String, Object> map) {
        String className = Conv.asString(map.get("classSimpleName"));
        List<String> files = new ArrayList<>();
        files.add(write(map, "/templates/entity.vm", "entityPackage", className + ".java"));
        files.add(write(map, "/templates/dao.vm", "daoPackage", className + "Dao.java"));
        return Model.newSuccess(files);
    }

    private String write(Map<String, Object> map, String template, String packageKey, String fileName) {
        // The package's dots become folders. For example, sysPath /src, entityPackage com.a.entity
        // and class MyBook give /src/com/a/entity/MyBook.java.
        String path = Conv.asString(map.get("sysPath")) + "/" + Conv.asString(map.get(packageKey)).replace('.', '/') + "/" + fileName;
        try {
            YvanUtil.saveToFile(path, VelocityUtils.generate(template, map));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return path;
    }
}
