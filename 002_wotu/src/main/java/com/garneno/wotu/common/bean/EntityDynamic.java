/*
 * Holds an entity's template properties as a name-to-value map of strings, maps or lists, read
 * back untyped by name. A demo main fills the map, prints it as JSON and reads values back by
 * type.
 */
package com.garneno.wotu.common.bean;

import cn.hutool.json.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class EntityDynamic {
    private static final Logger log = LoggerFactory.getLogger(EntityDynamic.class);

    Map<String, Object> entityMap = new LinkedHashMap<>();

    public EntityDynamic() {
    }

    /**
     * Gives null for an unknown property; callers test the runtime type.
     */
    public Object read(String property) {
        Object object = entityMap.get(property);
        return object;
    }

    public void write(String property, String value) {
        entityMap.put(property, value);
    }

    public void write(String property, Map map) {
        entityMap.put(property, map);
    }

    public void write(String property, List list) {
        entityMap.put(property, list);
    }

    /**
     * Builds sample properties, serializes the entity, then reads values back by their type.
     */
    public static void main(String[] args) {
        EntityDynamic entity = new EntityDynamic();

        Map<String, Object> propertyMap = new HashMap<String, Object>();
        propertyMap.put("author","demo");
        propertyMap.put("packageName","com.garneno.wotu.common");

        List list = new ArrayList<String>();
        list.add("com.garneno.wotu.common.bean.vo.EntityVo");
        list.add("com.garneno.wotu.common.bean.vo.TableVo");
        propertyMap.put("importPath", list);
        // Uses a new list so that adding the schema map leaves the importPath list unchanged.
        list =  new ArrayList<Map<String, String>>();
        Map map = new HashMap<String,String>();
        map.put("title", "title1");
        map.put("name", "name2");
        map.put("description", "description3");
        list.add(map);
        propertyMap.put("schema", list);
        // Replaces the LinkedHashMap with this HashMap, so the JSON key order follows hashing, not
        // insertion.
        entity.setEntityMap(propertyMap);

        // Hutool serializes through the getter, giving an object with one entityMap key that holds
        // the nested properties.
        String s = JSONUtil.toJsonStr(entity);

        log.debug(s);

        Object author = entity.read("author");
        // "author" holds the string "demo", so only this branch logs it.
        if(author!=null && (author instanceof String)){
            log.debug(author.toString());
        }
        if(author!=null && (author instanceof List)){
            List objList = (List)author;
            for(Object a:objList){
                log.debug(a.toString());
            }
        }
        Object schema = entity.read("schema");
        if(schema!=null && (schema instanceof String)){
            log.debug(schema.toString());
        }
        // "schema" is a list of one map, so each element is logged through the map's toString.
        if(schema!=null && (schema instanceof List)){
            List objList = (List)schema;
            for(Object a:objList){
                log.debug(a.toString());
            }
        }
    }
}
