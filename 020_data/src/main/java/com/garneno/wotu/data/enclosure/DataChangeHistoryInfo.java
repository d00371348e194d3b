/*
 * Records field-level differences between two versions of a MyBatis-Plus entity graph, and replays
 * such records onto an entity. FindChangedInfo flattens the old and new objects with toMap into
 * maps keyed by class@@column@@parentPk@@pk@@table@@property@@label. diffMap then compares those
 * keys to produce INSERT, UPDATE and DELETE DataChangeHistory rows, which are wrapped in a
 * DataChangeHistorySum. restoreEntity goes the other way: it rebuilds the inserted and deleted
 * objects from the rows and attaches them to @Cascade fields located by findCascadeField. It then
 * writes UPDATE values back by rebuilding the same keys in fillEntityForUpdate. The only shared
 * state is the static constants.
 */
package com.garneno.wotu.data.enclosure;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.garneno.wotu.ReflectUtil;
import com.garneno.wotu.data.annotation.AliasLog;
import com.garneno.wotu.data.annotation.BooleanDecoder;
import com.garneno.wotu.data.annotation.Cascade;
import com.garneno.wotu.data.annotation.ChangedIgnore;
import com.garneno.wotu.data.annotation.EntityChanged;
import com.garneno.wotu.data.annotation.SetParentId;
import com.garneno.wotu.data.domain.DataChangeHistory;
import com.garneno.wotu.data.domain.DataChangeHistoryParam;
import com.garneno.wotu.data.domain.DataChangeHistorySum;
import com.garneno.wotu.data.en.OpModeEnum;

import io.swagger.annotations.ApiModelProperty;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class DataChangeHistoryInfo {
	/**
	 * Matches one upper-case ASCII letter; humpToLine2 uses it to split camelCase names.
	 */
	private static Pattern humpPattern = Pattern.compile("[A-Z]");
	/**
	 * Separator for every composite key in this class. No key part may itself contain it, or the
	 * split by position in diffMap and fillEntityForAddDelete reads the wrong parts.
	 */
	private static final String SPLIT = "@@";
	/**
	 * String forms of the boolean flags read by BooleanDecoder. ZERO is also the value that toMap
	 * stores for a null BigDecimal.
	 */
	private static final String ZERO = "0";
	private static final String ONE = "1";
	private static final String YES = "是";
	private static final String NO = "否";
	/**
	 * Property name through which entity primary keys are read and written by reflection, so
	 * restored and compared entities must have a field literally named pk.
	 */
	private static final String PK = "pk";
	private static final String FK = "fk";

	/**
	 * Replays a change summary onto oldObject in place and returns the same instance. Added and
	 * removed child records are applied first; field updates are applied afterwards by walking the
	 * resulting graph. A null summary returns oldObject untouched.
	 */
	public static <T> T restoreEntity(T oldObject, DataChangeHistorySum dataChangeHistorySum) throws Throwable {

		if (dataChangeHistorySum != null) {
			Map<String, Map<Long, Object>> addDeleteMap = changeHistoryToMapForAddDelete(dataChangeHistorySum);
			Map<String, Object> updateMap = changeHistoryToMapForUpdate(dataChangeHistorySum);
			Map<String, List<Object>> cascadefieldMap = new HashMap<>();
			findCascadeField(oldObject, cascadefieldMap);
			// Must run before the update pass, so that children inserted here are already in the
			// graph when fillEntityForUpdate walks it.
			fillEntityForAddDelete(oldObject, addDeleteMap);
			// -1 is the parentPk that FindChangedInfo gives the root in toMap, so the rebuilt keys
			// for root fields match the recorded ones.
			fillEntityForUpdate(oldObject, updateMap, -1L);
		}
		return oldObject;
	}

	private static Map<String, Map<Long, Object>> changeHistoryToMapForAddDelete(
			DataChangeHistorySum dataChangeHistorySum) throws Throwable {
		Map<String, Map<Long, Object>> resultMap = null;
		if (dataChangeHistorySum != null) {
			dataChangeHistorySum.getRecPk();
			List<DataChangeHistory> historyList = dataChangeHistorySum.getDataChangeList();
			if (CollectionUtils.isNotEmpty(historyList)) {
				resultMap = new HashMap<>();
				for (DataChangeHistory dataChangeHistory : historyList) {
					// UPDATE rows change existing objects rather than creating them, so they are
					// left to changeHistoryToMapForUpdate.
					if (dataChangeHistory.getOpMode() == OpModeEnum.UPDATE.getIndex()) {
						continue;
					}
					// Separating by opMode keeps an inserted and a deleted record of the same
					// class in different buckets, because they are applied in opposite ways.
					String key = dataChangeHistory.getClassName() + SPLIT + dataChangeHistory.getOpMode();
					Map<Long, Object> manyObjMap = resultMap.get(key);
					if (manyObjMap == null) {
						manyObjMap = new HashMap<>();
					}
					Long groups = dataChangeHistory.getGroups();
					// A later row for a record already seen only sets its own property. DELETE
					// rows from diffMap carry no newValueOriginal, so a deleted record ends up
					// with only its pk set.
					Object object = manyObjMap.get(groups);
					if (object != null) {
						if (StringUtils.isNotEmpty(dataChangeHistory.getNewValueOriginal())) {
							Field tempField = WotuDataUtils.getFieldByName(dataChangeHistory.getPropertyName(), object);
							Class clz = tempField.getType();
							ReflectUtil.setValue(object, dataChangeHistory.getPropertyName(),
									clz.getDeclaredConstructor(String.class).newInstance(dataChangeHistory.getNewValueOriginal()));
						}
					} else {
						// The class needs a no-argument constructor. Each property type needs a
						// constructor taking one String, because the original value is rebuilt
						// from its string form.
						object = Class.forName(dataChangeHistory.getClassName()).getDeclaredConstructor().newInstance();
						ReflectUtil.setValue(object, PK, dataChangeHistory.getRecPk());
						if (dataChangeHistory.getOpMode() == OpModeEnum.INSERT.getIndex()
								&& StringUtils.isNotEmpty(dataChangeHistory.getNewValueOriginal())) {
							Field tempField = WotuDataUtils.getFieldByName(dataChangeHistory.getPropertyName(), object);
							Class clz = tempField.getType();
							ReflectUtil.setValue(object, dataChangeHistory.getPropertyName(),
									clz.getDeclaredConstructor(String.class).newInstance(dataChangeHistory.getNewValueOriginal()));
						}
						manyObjMap.put(groups, object);
					}
					// Stored on every pass because a new inner map from above is not yet in
					// resultMap.
					resultMap.put(dataChangeHistory.getClassName() + SPLIT + dataChangeHistory.getOpMode(), manyObjMap);
				}
			}
		}

		return resultMap;
	}

	/**
	 * Maps each UPDATE row's seven-part key to its raw new value. The part order (class, column,
	 * fk, pk, table, property, label) matches the key that fillEntityForUpdate rebuilds. Returns
	 * null when the summary has no rows.
	 */
	private static Map<String, Object> changeHistoryToMapForUpdate(
			DataChangeHistorySum dataChangeHistorySum) {
		Map<String, Object> resultMap = null;
		if (dataChangeHistorySum != null) {
			dataChangeHistorySum.getRecPk();
			List<DataChangeHistory> historyList = dataChangeHistorySum.getDataChangeList();
			if (CollectionUtils.isNotEmpty(historyList)) {
				resultMap = new HashMap<>();
				for (DataChangeHistory dataChangeHistory : historyList) {

					// diffMap writes the column and table of UPDATE rows upper-cased, which is why
					// fillEntityForUpdate upper-cases them too.
					String key = dataChangeHistory.getClassName() + SPLIT + dataChangeHistory.getFieldName() + SPLIT +
							dataChangeHistory.getFk() + SPLIT + dataChangeHistory.getRecPk() + SPLIT +
							dataChangeHistory.getTableName() + SPLIT + dataChangeHistory.getPropertyName() + SPLIT +
							dataChangeHistory.getFieldChineseName();
					if (dataChangeHistory.getOpMode() == OpModeEnum.UPDATE.getIndex()) {
						resultMap.put(key, dataChangeHistory.getNewValueOriginal());
					}
				}
			}
		}
		return resultMap;
	}

	private static <T> void fillEntityForAddDelete(T oldObject, Map<String, Map<Long, Object>> map) throws Throwable {
		Map<String, List<Object>> cascadefieldMap = new HashMap<>();
		findCascadeField(oldObject, cascadefieldMap);
		for (Map.Entry<String, Map<Long, Object>> entry : map.entrySet()) {
			String key = entry.getKey();
			// For example, a key "com.x.Item@@n" yields class name com.x.Item and the op-mode
			// index n.
			String[] keyArray = key.split(SPLIT);
			String classNameForKey = keyArray[0];
			String opModeForKeyStr = keyArray[1];
			Integer opModeForKey = Integer.parseInt(opModeForKeyStr);
			Map<Long, Object> longObjectMap = entry.getValue();
			List<Object> arrayList = new ArrayList<>();
			for (Map.Entry<Long, Object> longObjectEntry : longObjectMap.entrySet()) {
				arrayList.add(longObjectMap.get(longObjectEntry.getKey()));
			}
			Object object = null;
			Field field = null;
			Class clazz = null;
			// Each entry holds [owning object, Field] as registered by findCascadeField.
			List<Object> list = cascadefieldMap.get(classNameForKey);
			if (cascadefieldMap.get(classNameForKey) != null && CollectionUtils.isNotEmpty(list)) {
				object = list.get(0);
				field = (Field) list.get(1);
				field.setAccessible(true);
				clazz = field.getType();
			}
			if (opModeForKey == OpModeEnum.INSERT.getIndex()) {

				if (clazz != null) {
					// True when the declared type is List or one of its supertypes, so the field
					// is handled as a collection of children.
					if (clazz.isAssignableFrom(List.class)) {
						List<Object> objectList = (List<Object>) ReflectUtil.getValue(object, field.getName());
						if (CollectionUtils.isNotEmpty(objectList)) {
							// Inserted children are appended to any existing list; an empty or
							// null list is replaced by the new list.
							objectList.addAll(arrayList);
						} else {
							field.set(object, arrayList);
						}

					} else {
						if (CollectionUtils.isNotEmpty(arrayList)) {
							// A single-valued cascade field takes only the first rebuilt object;
							// any extra ones in the bucket are not used.
							field.set(object, arrayList.get(0));
						}
					}
				}
			} else if (opModeForKey == OpModeEnum.DELETE.getIndex()) {
				if (clazz != null) {
					if (clazz.isAssignableFrom(List.class)) {
						List<Object> objectList = (List<Object>) ReflectUtil.getValue(object, field.getName());
						if (CollectionUtils.isNotEmpty(objectList)) {
							// Removes every element whose pk string equals the pk of any deleted
							// object. For example, with element pks [5, 7, 9] and 7 deleted:
							// removing index 1 shifts 9 into it, and i-- makes the loop test index
							// 1 again.
							for (int i = 0; i < objectList.size(); i++) {
								Object deletedObj = objectList.get(i);
								String pk = ReflectUtil.getValue(objectList.get(i), PK).toString();
								for (Object delObj : arrayList) {
									String delPk = ReflectUtil.getValue(delObj, PK).toString();
									if (pk.equals(delPk)) {
										objectList.remove(deletedObj);
										// Without this step, the element that shifted into the
										// removed slot would be skipped.
										i--;
										break;
									}
								}
							}
						}
					} else {
						// A deleted single-valued child is detached by clearing the field.
						field.set(object, null);
					}
				}
			}
		}
	}

	private static <T> void fillEntityForUpdate(T oldObject, Map<String, Object> sumMap, Long parentId)
			throws Throwable {

		List<Field> fieldList = WotuDataUtils.getAllFieldListByObj(oldObject);
		String pkStr = getFieldValueByAnno(oldObject, TableId.class);

		// Read without a null check, so the annotation must be present on every visited class.
		TableName tableNameAnno = oldObject.getClass().getAnnotation(TableName.class);
		String tableName = tableNameAnno.value();

		int isFirstList = 1;

		if (CollectionUtils.isNotEmpty(fieldList)) {

			for (Field field : fieldList) {
				if (field.isAnnotationPresent(ChangedIgnore.class)) {
					continue;
				}
				// Cascade fields hold children rather than column values; they are walked, never
				// written here.
				if (field.isAnnotationPresent(Cascade.class)) {
					Object returnObject = ReflectUtil.getValue(oldObject, field.getName());
					if (returnObject != null) {
						if (returnObject instanceof List) {
							List<Object> list = (List<Object>) returnObject;
							int length = list.size();
							for (int i = 0; i < length; i++) {
								Object tempObj = list.get(i);
								fillEntityForUpdate(tempObj, sumMap, Long.parseLong(pkStr));
							}
						} else {
							fillEntityForUpdate(returnObject, sumMap, Long.parseLong(pkStr));
						}
					}
					continue;
				}
				String columnName = "";
				if (field.isAnnotationPresent(TableField.class)) {
					columnName = field.getAnnotation(TableField.class).value();
				} else {
					columnName = field.getName();
				}
				String fieldChineseName = "";
				if (field.isAnnotationPresent(ApiModelProperty.class)) {
					fieldChineseName = field.getAnnotation(ApiModelProperty.class).value();
				} else {
					fieldChineseName = field.getName();
				}
				// Must match the key built in changeHistoryToMapForUpdate part for part. The
				// column and table are upper-cased because diffMap stores FieldName and TableName
				// upper-cased. The root uses parentId -1, and children use the parent's pk, as in toMap.
				String key = oldObject.getClass().getName() + SPLIT + StringUtils.upperCase(columnName) + SPLIT + parentId
						+ SPLIT +
						pkStr + SPLIT + StringUtils.upperCase(tableName) + SPLIT + field.getName() + SPLIT + fieldChineseName;
				// Only fields with a recorded update are touched; every other field keeps its
				// current value.
				if (sumMap.containsKey(key)) {
					Object value = sumMap.get(key);
					if (value != null && StringUtils.isNotEmpty(value.toString())) {
						field.setAccessible(true);
						Class clazz = field.getType();
						// The recorded value is a String, so the field type needs a public String
						// constructor. For example, "12.50" becomes new BigDecimal("12.50").
						Constructor constructor = clazz.getConstructor(value.getClass());
						Object obj = constructor.newInstance(value);
						field.set(oldObject, obj);
					} else {
						// toMap records a null non-BigDecimal property as "", so an update to null
						// is restored as null here.
						field.setAccessible(true);
						field.set(oldObject, null);
					}
				}

			}
		}

	}

	private static <T> void findCascadeField(T object, Map<String, List<Object>> map) throws Throwable {
		List<Field> fieldList = WotuDataUtils.getAllFieldListByObj(object);
		if (CollectionUtils.isNotEmpty(fieldList)) {
			for (Field field : fieldList) {
				if (field.isAnnotationPresent(Cascade.class)) {
					Class clazz = field.getType();
					if (clazz.isAssignableFrom(List.class)) {
						Type genericReturnType = field.getGenericType();
						// A List cascade field must declare a concrete type argument such as
						// List<Item>; a wildcard or type variable does not cast to Class.
						ParameterizedType parameterizedType = (ParameterizedType) genericReturnType;
						Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
						Type type = actualTypeArguments[0];
						Class<?> actualTypeArgument = (Class<?>) type;
						List<Object> list = new ArrayList<>();
						list.add(object);
						list.add(field);
						// Keyed by the element type, because restore rows carry the child's class
						// name, not the field name.
						map.put(actualTypeArgument.getName(), list);
					} else {
						List<Object> list = new ArrayList<>();
						list.add(object);
						list.add(field);
						map.put(clazz.getName(), list);
					}
					// Deeper cascade fields are only registered through children that currently
					// exist. If a parent list is empty, the grandchild class stays unregistered
					// and rows for it are ignored on restore.
					Object subObject = ReflectUtil.getValue(object, field.getName());
					if (subObject != null) {
						if (subObject instanceof List) {
							List subObjList = (List) subObject;
							for (Object subObj : subObjList) {
								findCascadeField(subObj, map);
							}
						} else {
							findCascadeField(subObject, map);
						}
					}

				}
			}
		}
	}

	/**
	 * Compares two versions of an entity and returns one summary with a row per changed field.
	 * Old-only means delete, new-only means insert, and both means update. Returns null when both
	 * are null or when no field differs.
	 */
	public static <T, M> DataChangeHistorySum FindChangedInfo(T newObject, M oldObject,
			DataChangeHistoryParam dataChangeHistoryParam) throws Throwable {
		OpModeEnum sumOpMode = null;
		if (newObject == null && oldObject != null) {
			sumOpMode = OpModeEnum.DELETE;
		} else if (newObject != null && oldObject == null) {
			sumOpMode = OpModeEnum.INSERT;
		} else if (newObject == null && oldObject == null) {
			return null;
		} else {
			sumOpMode = OpModeEnum.UPDATE;
		}
		Map<String, List<Object>> oldMap = new HashMap<>();
		Map<String, List<Object>> newMap = new HashMap<>();

		if (oldObject != null) {
			String tableName = "";
			if (oldObject.getClass().isAnnotationPresent(TableName.class)) {
				tableName = ((TableName) oldObject.getClass().getAnnotation(TableName.class)).value();
			}
			// Root arguments: parentPk -1, an empty parent field name, and the root's own table as
			// the parent table, so a deleted root still reports a table in its DELETE row.
			toMap(oldObject, oldMap, 1, -1L, true, "", tableName, "");
		}
		if (newObject != null) {
			String tableName = "";
			if (newObject.getClass().isAnnotationPresent(TableName.class)) {
				tableName = ((TableName) newObject.getClass().getAnnotation(TableName.class)).value();
			}
			toMap(newObject, newMap, 1, -1L, true, "", tableName, "");
		}

		Long sumPk = IdWorker.getId();
		List<DataChangeHistory> historyList = diffMap(oldMap, newMap, sumPk);

		DataChangeHistorySum result = null;
		String displayInfo = "";
		// An empty diff produces no summary at all, even though sumOpMode was set.
		if (CollectionUtils.isNotEmpty(historyList)) {
			Object sumObject = newObject != null ? newObject : oldObject;
			if (sumObject.getClass().isAnnotationPresent(EntityChanged.class)) {
				displayInfo = getDisplayValue(sumObject);
			}
			for (DataChangeHistory dataChangeHistory : historyList) {
				if (dataChangeHistoryParam != null) {
					// Commons BeanUtils copies from the second argument into the first, so the
					// caller's parameter values are spread onto every row and onto the summary.
					BeanUtils.copyProperties(dataChangeHistory, dataChangeHistoryParam);
				}
			}
			result = new DataChangeHistorySum();
			if (dataChangeHistoryParam != null) {
				BeanUtils.copyProperties(result, dataChangeHistoryParam);
			}
			// Set after the copy, so these values win over anything in dataChangeHistoryParam. The
			// summary pk comes from @TableId and must parse as a long.
			result.setFk(-1L);
			String recPk = getFieldValueByAnno(sumObject, TableId.class);
			result.setRecPk(Long.parseLong(recPk));
			result.setLineId(1);
			result.setOpMode(sumOpMode.getIndex());
			result.setOpName(sumOpMode.getName());
			result.setCreateTime(new Date());
			result.setDisplayInfo(displayInfo);
			result.setDataChangeList(historyList);
		}
		return result;
	}

	/**
	 * Builds history rows by comparing the flattened old and new maps. The key decides the case: a
	 * key only in new is an INSERT, in both is a possible UPDATE, only in old is a DELETE. Because
	 * pk and parentPk are part of the key, a changed id or a child moved to another parent shows
	 * up as delete plus insert.
	 */
	private static List<DataChangeHistory> diffMap(Map<String, List<Object>> oldMap, Map<String, List<Object>> newMap,
			Long sumPk) throws Throwable {
		Set set = new HashSet();
		List<String> tempList = new ArrayList();
		List<String> keyList = new ArrayList();
		Set<String> oldSet = oldMap.keySet();
		Set<String> newSet = newMap.keySet();
		for (String str : oldSet) {
			tempList.add(str);
		}
		for (String str : newSet) {
			tempList.add(str);
		}
		// Union of the keys of both maps, with duplicates dropped and first-seen order kept.
		for (String s : tempList) {
			boolean bool = set.add(s);
			if (bool) {
				keyList.add(s);
			}
		}

		List<DataChangeHistory> historyList = new ArrayList<>();
		Map<String, Integer> sortMap = new HashMap<>();
		Map<String, String> deletedMap = new HashMap<>();
		for (String key : keyList) {

			String group = "";
			String lowerCaseKey = key;
			String displayInfo = "";
			// The seven parts follow the order built in toMap. pk and parentPk are later parsed as
			// longs, so every record in either graph needs a numeric id.
			String[] keyArray = lowerCaseKey.split(SPLIT);
			String className = keyArray[0];
			String columnName = keyArray[1];
			String parentPk = keyArray[2];
			String pk = keyArray[3];
			String tableName = keyArray[4];
			String propertyName = keyArray[5];
			String fieldChineseName = keyArray[6];
			// A field present only in the new graph becomes an INSERT row. The row stores both the
			// alias text for display and the raw value that changeHistoryToMapForAddDelete
			// rebuilds objects from.
			if (oldMap.get(lowerCaseKey) == null && newMap.get(lowerCaseKey) != null) {
				List<Object> tempNewList = newMap.get(lowerCaseKey);
				String newValue = (String) tempNewList.get(0);
				Field tempNewField = (Field) tempNewList.get(1);
				if (tempNewField.isAnnotationPresent(ChangedIgnore.class) || tempNewField.isAnnotationPresent(Cascade.class)) {
					continue;
				}
				Object newEntity = tempNewList.get(2);
				String aliasNewValue = newValue;
				if (tempNewField.isAnnotationPresent(AliasLog.class)) {
					aliasNewValue = getAliasValue(lowerCaseKey, tempNewField, newMap, newEntity);
				}
				if (tempNewField.isAnnotationPresent(BooleanDecoder.class)) {
					BooleanDecoder an = tempNewField.getAnnotation(BooleanDecoder.class);
					if (ONE.equals(newValue) || StringUtils.isEmpty(newValue) || ZERO.equals(newValue)) {
					}
				}
				if (newEntity.getClass().isAnnotationPresent(EntityChanged.class)) {
					displayInfo = getDisplayValue(newEntity);
				}

				// lineId counts rows per record pk, starting at 1. For example, three changed
				// fields on pk 42 get lineIds 1, 2 and 3. The counter is shared by every class
				// with the same pk.
				Integer sortNum = sortMap.get(pk);
				if (sortNum == null || sortNum == 0) {
					sortMap.put(pk, 1);
				} else {
					sortNum = sortNum + 1;
					sortMap.put(pk, sortNum);
				}
				DataChangeHistory dataChangeHistory = new DataChangeHistory();
				dataChangeHistory.setRecPk(Long.parseLong(pk));
				dataChangeHistory.setFk(Long.parseLong(parentPk));
				dataChangeHistory.setLineId(sortMap.get(pk));
				dataChangeHistory.setOpMode(OpModeEnum.INSERT.getIndex());
				dataChangeHistory.setOpName(OpModeEnum.INSERT.getName());
				dataChangeHistory.setClassName(className);
				dataChangeHistory.setFieldName(StringUtils.upperCase(columnName));
				dataChangeHistory.setTableName(tableName);
				dataChangeHistory.setPropertyName(propertyName);
				dataChangeHistory.setNewValue(aliasNewValue);
				dataChangeHistory.setNewValueOriginal(newValue);
				dataChangeHistory.setGroups(Long.parseLong(pk));
				dataChangeHistory.setFieldChineseName(fieldChineseName);
				dataChangeHistory.setDisplayInfo(displayInfo);
				historyList.add(dataChangeHistory);
			} else if (oldMap.get(lowerCaseKey) != null && newMap.get(lowerCaseKey) != null) {

				// A field present in both graphs becomes an UPDATE row only when its string values
				// differ.
				List<Object> tempNewList = newMap.get(lowerCaseKey);
				List<Object> tempOldList = oldMap.get(lowerCaseKey);
				Field tempNewField = (Field) tempNewList.get(1);
				Field tempOldField = (Field) tempOldList.get(1);
				/**
				 * Field:当前自定义类的属性
				 * value:这个属性在当前类别中的值
				 * object:这个自定义类别
				 * key：解析之后的字符串：类名@@列名@@外键@@主键@@表名@@属性名@@属性中文名
				 */
				String newValue = (String) tempNewList.get(0);
				String oldValue = (String) tempOldList.get(0);
				// BigDecimal values are compared numerically, so "1.0" and "1.00" count as equal.
				// Because toMap stores a null BigDecimal as "0", a change from null to 0.00 also
				// produces no row.
				if (tempNewField.getType() == BigDecimal.class && tempOldField.getType() == BigDecimal.class) {
					BigDecimal newBigDecimal = new BigDecimal(newValue);
					BigDecimal oldBigDecimal = new BigDecimal(oldValue);
					if (newBigDecimal.compareTo(oldBigDecimal) == 0) {
						continue;
					}
				} else if(oldValue == null && newValue == null) {
					continue;
				}
				if (tempNewField.isAnnotationPresent(ChangedIgnore.class) || tempNewField.isAnnotationPresent(Cascade.class)) {
					continue;
				}
				Object newEntity = tempNewList.get(2);
				Object oldEntity = tempOldList.get(2);
				String aliasOldValue = oldValue;
				String aliasNewValue = newValue;

				if (tempOldField.isAnnotationPresent(AliasLog.class)) {
					aliasOldValue = getAliasValue(lowerCaseKey, tempOldField, oldMap, oldEntity);
				}
				if (tempNewField.isAnnotationPresent(AliasLog.class)) {
					aliasNewValue = getAliasValue(lowerCaseKey, tempNewField, newMap, newEntity);
				}

				// Raw values are compared before alias and boolean decoding, so a change only in
				// the display text is not recorded.
				if ((oldValue != null && newValue == null) || ((oldValue == null && newValue != null))
						|| (!newValue.equals(oldValue))
				) {
					// Flag values are shown as the annotation's texts: "1" becomes trueStr, and ""
					// or "0" becomes falseStr. Any other value keeps its alias or raw form.
					if (tempNewField.isAnnotationPresent(BooleanDecoder.class)) {
						BooleanDecoder an = tempNewField.getAnnotation(BooleanDecoder.class);
						if (ONE.equals(newValue)) {
							aliasNewValue = an.trueStr();
						} else if (StringUtils.isEmpty(newValue) || ZERO.equals(newValue)) {
							aliasNewValue = an.falseStr();
						}
					}
					if (tempOldField.isAnnotationPresent(BooleanDecoder.class)) {
						BooleanDecoder an = tempNewField.getAnnotation(BooleanDecoder.class);
						if (ONE.equals(oldValue)) {
							aliasOldValue = an.trueStr();
						} else if (StringUtils.isEmpty(oldValue) || ZERO.equals(oldValue)) {
							aliasOldValue = an.falseStr();
						}
					}
					if (newEntity.getClass().isAnnotationPresent(EntityChanged.class)) {
						displayInfo = getDisplayValue(newEntity);
					}
					Integer sortNum = sortMap.get(pk);
					if (sortNum == null || sortNum == 0) {
						sortMap.put(pk, 1);
					} else {
						sortNum = sortNum + 1;
						sortMap.put(pk, sortNum);
					}
					DataChangeHistory dataChangeHistory = new DataChangeHistory();
					dataChangeHistory.setRecPk(Long.parseLong(pk));
					dataChangeHistory.setFk(Long.parseLong(parentPk));
					dataChangeHistory.setLineId(sortMap.get(pk));
					dataChangeHistory.setOpMode(OpModeEnum.UPDATE.getIndex());
					dataChangeHistory.setOpName(OpModeEnum.UPDATE.getName());
					dataChangeHistory.setClassName(className);
					dataChangeHistory.setFieldName(StringUtils.upperCase(columnName));
					// Upper-cased here, unlike in INSERT rows, so restore keys built by
					// fillEntityForUpdate match.
					dataChangeHistory.setTableName(StringUtils.upperCase(tableName));
					dataChangeHistory.setPropertyName(propertyName);
					dataChangeHistory.setNewValue(aliasNewValue);
					dataChangeHistory.setOldValue(aliasOldValue);
					dataChangeHistory.setNewValueOriginal(newValue);
					dataChangeHistory.setOldValueOriginal(oldValue);
					dataChangeHistory.setGroups(Long.parseLong(pk));
					dataChangeHistory.setFieldChineseName(fieldChineseName);
					dataChangeHistory.setDisplayInfo(displayInfo);
					historyList.add(dataChangeHistory);
				}
			} else if (oldMap.get(lowerCaseKey) != null && newMap.get(lowerCaseKey) == null) {
				// The first key of a removed table@@pk writes the row; every later field of that
				// record is skipped.
				if (deletedMap.get(tableName + SPLIT + pk) != null) {
					continue;
				}
				List<Object> tempOldList = oldMap.get(lowerCaseKey);
				String oldValue = (String) tempOldList.get(0);
				Field tempOldField = (Field) tempOldList.get(1);
				if (tempOldField.isAnnotationPresent(ChangedIgnore.class) || tempOldField.isAnnotationPresent(Cascade.class)) {
					continue;
				}
				Object oldEntity = tempOldList.get(2);
				// Context from toMap: the parent's cascade field name, the parent's table and the
				// field's label. The DELETE row is described from the parent's side.
				String fieldName = (String) tempOldList.get(3);
				String parentTableName = (String) tempOldList.get(4);
				String casfieldChineseName = (String) tempOldList.get(5);
				if (oldEntity.getClass().isAnnotationPresent(EntityChanged.class)) {
					displayInfo = getDisplayValue(oldEntity);
				}
				DataChangeHistory dataChangeHistory = new DataChangeHistory();
				dataChangeHistory.setRecPk(Long.parseLong(pk));
				dataChangeHistory.setFk(Long.parseLong(parentPk));
				// Taken from the counter without incrementing it, so this is null when no earlier
				// row in this pass used the same pk.
				dataChangeHistory.setLineId(sortMap.get(pk));
				dataChangeHistory.setOpMode(OpModeEnum.DELETE.getIndex());
				dataChangeHistory.setOpName(OpModeEnum.DELETE.getName());
				dataChangeHistory.setClassName(className);
				dataChangeHistory.setTableName(parentTableName);
				dataChangeHistory.setPropertyName(fieldName);
				dataChangeHistory.setNewValue("[删除]");
				dataChangeHistory.setOldValue(displayInfo);
				dataChangeHistory.setGroups(Long.parseLong(pk));
				dataChangeHistory.setFieldChineseName(casfieldChineseName);
				dataChangeHistory.setDisplayInfo(displayInfo);
				historyList.add(dataChangeHistory);
				deletedMap.put(tableName + SPLIT + pk, className);
			}
		}

		return historyList;
	}

	private static <T> void toMap(T t, Map<String, List<Object>> map, int level, Long parentId, boolean isBuz,
			String fieldName, String parentTableName, String casfieldChineseName) throws Throwable {

		if (t == null || t.getClass().isAnnotationPresent(ChangedIgnore.class)) {
			return;
		}
		String pkStr = "";
		// FindChangedInfo always passes true, so the pk is read from the @TableId field. A null id
		// leaves the pk part of the key as "null".
		if (isBuz) {
			pkStr = getFieldValueByAnno(t, TableId.class);
		} else {
			pkStr = (String) ReflectUtil.getValue(t, "recPk");
		}
		Long id = null;
		if (StringUtils.isNotEmpty(pkStr)) {
			id = Long.parseLong(pkStr);
		}
		TableName tableNameAnno = t.getClass().getAnnotation(TableName.class);
		String tableName = tableNameAnno.value();
		List<Field> fieldList = WotuDataUtils.getAllFieldListByObj(t);
		t.getClass().getDeclaredMethods();

		int isFirstList = 1;

		for (Field field : fieldList) {
			if (field.isAnnotationPresent(Cascade.class)) {
				Object returnObj = ReflectUtil.getValue(t, field.getName());
				if (returnObj != null) {
					String fieldChineseName = "";
					if (field.isAnnotationPresent(ApiModelProperty.class)) {
						fieldChineseName = field.getAnnotation(ApiModelProperty.class).value();
					} else {
						fieldChineseName = field.getName();
					}
					if (returnObj instanceof List) {
						List<Object> list = (List<Object>) returnObj;
						int length = list.size();
						Method[] subMethods = null;
						for (int i = 0; i < length; i++) {
							Object tempObj = list.get(i);
							subMethods = tempObj.getClass().getMethods();
							for (Method subMethod : subMethods) {
								// Any public method marked @SetParentId on a child is called with
								// this record's pk before the child is flattened. This changes the
								// caller's objects, and the pk must parse as a long.
								if (null != subMethod.getAnnotation(SetParentId.class)) {
									subMethod.invoke(tempObj, Long.parseLong(pkStr));
								}
							}
							// The cascade field name, this table and the field label are passed
							// down so a DELETE row for the child can name where it was held.
							toMap(tempObj, map, level++, Long.parseLong(pkStr), isBuz, field.getName(), tableName, fieldChineseName);
							isFirstList = 0;
						}
					} else {
						Method[] subMethods = null;
						subMethods = returnObj.getClass().getMethods();
						for (Method subMethod : subMethods) {
							if (null != subMethod.getAnnotation(SetParentId.class)) {
								subMethod.invoke(returnObj, Long.parseLong(pkStr));
							}
						}
						toMap(returnObj, map, level++, Long.parseLong(pkStr), isBuz, field.getName(), tableName, fieldChineseName);
						isFirstList = 0;
					}

				}
				continue;
			}
			String columnName = "";
			if (field.isAnnotationPresent(TableField.class)) {
				columnName = field.getAnnotation(TableField.class).value();
			} else {
				columnName = field.getName();
			}
			String fieldChineseName = "";
			if (field.isAnnotationPresent(ApiModelProperty.class)) {
				fieldChineseName = field.getAnnotation(ApiModelProperty.class).value();
			} else {
				fieldChineseName = field.getName();
			}
			// Table and column keep their declared case here. Records with the same class, parent,
			// pk and property overwrite each other, so duplicate children collapse into one entry.
			String key = t.getClass().getName() + SPLIT + columnName + SPLIT + parentId + SPLIT +
					id + SPLIT + tableName + SPLIT + field.getName() + SPLIT + fieldChineseName;
			String value = "";
			if (ReflectUtil.getValue(t, field.getName()) != null) {
				value = ReflectUtil.getValue(t, field.getName()).toString();
			} else if (ReflectUtil.getValue(t, field.getName()) == null && field.getType() == BigDecimal.class) {
				value = ZERO;
			}
			// Entry layout read by position in diffMap: value, Field, owning entity, parent field
			// name, parent table, parent field label.
			List<Object> objectList = new ArrayList<>();
			objectList.add(value);
			objectList.add(field);
			objectList.add(t);
			objectList.add(fieldName);
			objectList.add(parentTableName);
			objectList.add(casfieldChineseName);
			map.put(key, objectList);
		}
	}

	private static String getDisplayValue(Object entity) {
		StringBuilder sb = new StringBuilder();
		String str = "";
		if (entity.getClass().isAnnotationPresent(EntityChanged.class)) {
			String[] properties = ((EntityChanged) entity.getClass().getAnnotation(EntityChanged.class)).value();
			if (properties != null && properties.length > 0) {
				for (String propertyStr : properties) {
					sb.append(ReflectUtil.getValue(entity, propertyStr));
					sb.append(",");
				}
			}
			if (sb.length() > 0) {
				str = sb.toString();
				str = str.substring(0, str.length() - 1);
			}
		}
		return str;
	}

	private static String getAliasValue(String key, Field field, Map<String, List<Object>> map, Object entity) {
		String aliasNewValue = "";
		String[] array = key.split(SPLIT);
		String aliasPropertyName = field.getAnnotation(AliasLog.class).aliasFieldName();
		Field aliasField = getFieldByName(entity, aliasPropertyName);
		String aliasColumnName = "";
		if (aliasField != null) {
			if (aliasField.isAnnotationPresent(TableField.class)) {
				aliasColumnName = aliasField.getAnnotation(TableField.class).value();
			} else {
				aliasColumnName = aliasPropertyName;
			}
		}
		String chineseFieldName = "";
		if (aliasField != null) {
			if (aliasField.isAnnotationPresent(ApiModelProperty.class)) {
				chineseFieldName = aliasField.getAnnotation(ApiModelProperty.class).value();
			} else {
				chineseFieldName = aliasField.getName();
			}
		}

		// Reuses the class, parentPk, pk and table parts of the original key and swaps in the
		// alias field's column, property and label. These must be built exactly as toMap built
		// them, or the lookup misses.
		String aliasKey = array[0] + SPLIT + aliasColumnName + SPLIT + array[2] + SPLIT + array[3] + SPLIT + array[4] + SPLIT + aliasPropertyName + SPLIT + chineseFieldName;

		List<Object> aliasTempNewList = map.get(aliasKey);
		if (CollectionUtils.isNotEmpty(aliasTempNewList)) {
			aliasNewValue = (String) aliasTempNewList.get(0);
		}
		return aliasNewValue;
	}

	/**
	 * Returns the string form of the first field carrying the given annotation, or "" when no
	 * field has it or its value is null.
	 */
	private static <T> String getFieldValueByAnno(T t, Class tableIdClass) {
		List<Field> fieldList = WotuDataUtils.getAllFieldListByObj(t);
		String fieldValue = "";
		if (CollectionUtils.isNotEmpty(fieldList)) {
			for (Field field : fieldList) {
				if (field.isAnnotationPresent(tableIdClass)) {
					String fieldName = field.getName();
					if (ReflectUtil.getValue(t, fieldName) != null) {
						fieldValue = ReflectUtil.getValue(t, fieldName).toString();
					}
					break;
				}
			}
		}

		return fieldValue;
	}

	/**
	 * Returns the first field with the exact name from WotuDataUtils' field list, or null when
	 * none matches.
	 */
	private static <T> Field getFieldByName(T t, String fieldName) {
		Field result = null;
		List<Field> fieldList = WotuDataUtils.getAllFieldListByObj(t);
		for (Field field : fieldList) {
			if (field.getName().equals(fieldName)) {
				result = field;
				break;
			}
		}
		return result;
	}

	/**
	 * Converts camelCase to snake_case by prefixing each upper-case letter with an underscore and
	 * lower-casing it. For example, "createTime" gives "create_time", and "CreateTime" gives
	 * "_create_time".
	 */
	private static String humpToLine2(String str) {
		Matcher matcher = humpPattern.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(sb, "_" + matcher.group(0).toLowerCase());
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

}
