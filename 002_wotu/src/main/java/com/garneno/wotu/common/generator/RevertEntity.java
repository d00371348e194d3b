/*
 * Builds a descriptive map of a class loaded by its fully qualified name. Class-level details
 * (simple name, package, Schema title, Entity name, Table name, schema and catalog) go onto an
 * EntityDynamic. Each declared field becomes a ColumnDynamic carrying its name, its type and the
 * attributes of any Schema, OneToMany, Fetch and JoinColumn annotation, each set stored as a
 * string map. The column list is attached last under "columns".
 */
package com.garneno.wotu.common.generator;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garneno.wotu.common.bean.ColumnDynamic;
import com.garneno.wotu.common.bean.EntityDynamic;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.annotations.Fetch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.AnnotationUtils;

public class RevertEntity {
	private static final Logger log = LoggerFactory.getLogger(RevertEntity.class);

	/**
	 * Any exception, such as a class name that cannot be loaded, is printed and swallowed. The
	 * entity is still returned with the keys written before the failure and a "columns" list,
	 * which is empty if the failure came before the field loop.
	 */
	public static EntityDynamic getEntityInfo(String classFullName) {
		EntityDynamic entity = new EntityDynamic();
		List<ColumnDynamic> columnList = new ArrayList<>();
		Class<?> clazz = null;
		try {
			clazz = Class.forName(classFullName);
			entity.write("classSimpleName", clazz.getSimpleName());
			entity.write("entityPackage", clazz.getPackageName());
			entity.write("classFullName", classFullName);
			Annotation entitySchemaAnno = clazz.getAnnotation(Schema.class);
			if(null!=entitySchemaAnno && entitySchemaAnno instanceof Schema){
				Schema entitySchema = (Schema)entitySchemaAnno;
				entity.write("schemaAnno", entitySchema.title());
			}
			//获取当前类上的Entity注解
			Annotation entityAnno = clazz.getAnnotation(Entity.class);
			if(null!=entityAnno && entityAnno instanceof Entity){
				Entity entity1 = (Entity)entityAnno;
				entity.write("entityAnno", entity1.name());
			}
			//获取当前类上的Table注解
			Table tableAnno = AnnotationUtils.findAnnotation(clazz, Table.class);
			if(null != tableAnno){
				// The Table attributes are wrapped as a one-element list of maps rather than a
				// single map.
				List tableList = Lists.newLinkedList();
				Map tableMap = new HashMap();
				tableMap.put("name",tableAnno.name());
				tableMap.put("schema",tableAnno.schema());
				tableMap.put("catalog",tableAnno.catalog());
				tableList.add(tableMap);
				entity.write("tableAnno", tableList);
			}

			//获取字段
			Field[] fields = clazz.getDeclaredFields();
			for (Field field : fields) {
				ColumnDynamic column = new ColumnDynamic();
				column.write("columnName", field.getName());
				// The binary type name, such as "java.lang.String" or "int", is stored rather than
				// the simple name.
				column.write("dataType", field.getType().getName());
				//获取当前字段上属性注解
				Annotation columnSchemaAnno = field.getAnnotation(Schema.class);
				if(null!=columnSchemaAnno && columnSchemaAnno instanceof Schema){
					Schema columnSchema = (Schema)columnSchemaAnno;
					Map map = Maps.newHashMap();
					map.put("title",String.valueOf(columnSchema.title()));
					map.put("name",String.valueOf(columnSchema.name()));
					map.put("description",String.valueOf(columnSchema.description()));
					column.write("schemaAnno", map);
				}
				//获取当前字段上一对多注解
				Annotation oneToManyAnno = field.getAnnotation(OneToMany.class);
				// instanceof is false for a null result, so fields without the annotation skip
				// this block.
				if(oneToManyAnno instanceof OneToMany){
					OneToMany oneToMany = (OneToMany)oneToManyAnno;
					Map map = Maps.newHashMap();
					map.put("targetEntity",String.valueOf(oneToMany.targetEntity()));
					map.put("fetch",String.valueOf(oneToMany.fetch()));
					// Only the first cascade type is kept: with cascade = {PERSIST, MERGE} the map
					// holds "PERSIST", and with no cascade the key is absent.
					if (oneToMany.cascade().length > 0) {
						map.put("cascade",String.valueOf(oneToMany.cascade()[0]));
					}
					map.put("orphanRemoval",String.valueOf(oneToMany.orphanRemoval()));
					column.write("oneToManyAnno", map);
				}

				//获取当前字段上Fetch注解
				Annotation fetchAnno = field.getAnnotation(Fetch.class);
				if(fetchAnno instanceof Fetch){
					Fetch fetch = (Fetch)fetchAnno;
					Map map = Maps.newHashMap();
					map.put("fetchMode",fetch.value().toString());
					column.write("fetchAnno", map);
				}

				//获取当前字段上JoinColumn注解
				Annotation joinColumnAnno = field.getAnnotation(JoinColumn.class);
				if(joinColumnAnno instanceof JoinColumn){
					JoinColumn joinColumn = (JoinColumn)joinColumnAnno;
					Map map = Maps.newHashMap();
					map.put("name",joinColumn.name());
					column.write("joinColumnAnno", map);
				}
				columnList.add(column);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is written outside the try, so the key is present even when loading failed.
		entity.write("columns",columnList);
		return entity;
	}
}
