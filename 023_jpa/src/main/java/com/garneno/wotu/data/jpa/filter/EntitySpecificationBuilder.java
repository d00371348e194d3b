/*
 * Turns the filters of a SearchTerm into one JPA Specification joined with and. Missing fields and
 * unknown operators are rejected when parse runs, but each predicate is built only when the
 * Specification is applied: the attribute is resolved on that query's root then, and the string
 * value is converted to the attribute's Java type, so a bad attribute name fails at query time.
 */
package com.garneno.wotu.data.jpa.filter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Optional;
import java.util.TimeZone;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Path;

import org.springframework.data.jpa.domain.Specification;

/**
 * 把 SearchTerm 的过滤条件组合成 Specification（条件之间为 and）
 */
public class EntitySpecificationBuilder {

    /**
     * 没有过滤条件时返回 empty
     *
     * @throws WrongFilterException 条件缺少属性名或操作符不被支持
     */
    public static <T> Optional<Specification<T>> parse(SearchTerm searchTerm) {
        if (searchTerm.getFilters() == null || searchTerm.getFilters().isEmpty()) {
            return Optional.empty();
        }
        // Filters chain in list order: filters a then b give where(a).and(b).
        Specification<T> result = null;
        for (SearchTerm.Filter filter : searchTerm.getFilters()) {
            Specification<T> spec = toSpecification(filter);
            result = result == null ? Specification.where(spec) : result.and(spec);
        }
        return Optional.of(result);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> Specification<T> toSpecification(SearchTerm.Filter filter) {
        if (filter.getField() == null || filter.getField().isEmpty() || filter.getOp() == null) {
            throw new WrongFilterException("过滤条件缺少属性名或操作符");
        }
        // Operators are case-insensitive: EQ and eq match the same.
        String op = filter.getOp().toLowerCase();
        if (!Arrays.asList("eq", "ne", "gt", "ge", "lt", "le", "like", "in").contains(op)) {
            throw new WrongFilterException(String.format("不支持的操作符：%s", filter.getOp()));
        }
        // in needs a value to split; for eq and ne a null value means IS NULL and IS NOT NULL.
        if ("in".equals(op) && filter.getValue() == null) {
            throw new WrongFilterException("in 操作符缺少值");
        }
        return (root, query, cb) -> {
            Path path = root.get(filter.getField());
            // The attribute's declared type chooses the conversion in convert.
            Class<?> type = path.getJavaType();
            switch (op) {
                case "eq":
                    return filter.getValue() == null ? cb.isNull(path) : cb.equal(path, convert(filter.getValue(), type));
                case "ne":
                    return filter.getValue() == null ? cb.isNotNull(path) : cb.notEqual(path, convert(filter.getValue(), type));
                case "gt":
                    return cb.greaterThan(path, (Comparable) convert(filter.getValue(), type));
                case "ge":
                    return cb.greaterThanOrEqualTo(path, (Comparable) convert(filter.getValue(), type));
                case "lt":
                    return cb.lessThan(path, (Comparable) convert(filter.getValue(), type));
                case "le":
                    return cb.lessThanOrEqualTo(path, (Comparable) convert(filter.getValue(), type));
                case "like":
                    // Contains match: value ab becomes %ab%, and any % or _ in the value still
                    // acts as a wildcard.
                    return cb.like(path, "%" + filter.getValue() + "%");
                default:
                    CriteriaBuilder.In<Object> in = cb.in(path);
                    // Split on commas and trimmed: 1, 2,3 on a Long attribute gives the values 1L,
                    // 2L and 3L.
                    Arrays.stream(filter.getValue().split(",")).forEach(v -> in.value(convert(v.trim(), type)));
                    return in;
            }
        };
    }

    /**
     * Converts to Integer, Long, Boolean or Date by target type and leaves any other type as the
     * raw string. Bad numbers throw NumberFormatException, and Boolean.valueOf gives false for
     * anything but true in any letter case.
     */
    private static Object convert(String value, Class<?> type) {
        if (type == Integer.class || type == int.class) {
            return Integer.valueOf(value);
        } else if (type == Long.class || type == long.class) {
            return Long.valueOf(value);
        } else if (type == Boolean.class || type == boolean.class) {
            return Boolean.valueOf(value);
        } else if (Date.class.isAssignableFrom(type)) {
            // 与实体输出的 JSON 相同：yyyy-MM-dd HH:mm:ss，GMT+8
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // A fresh formatter per call, since SimpleDateFormat is not thread-safe.
            format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            try {
                return format.parse(value);
            } catch (ParseException e) {
                throw new WrongFilterException(String.format("日期应为 yyyy-MM-dd HH:mm:ss：%s", value));
            }
        }
        return value;
    }
}
