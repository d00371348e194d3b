/*
 * Serializable value object holding one index column's name and its sort direction. Lombok
 * generates its accessors, both constructors, equals, hashCode and toString.
 */
package com.garneno.wotu.jdbc.vo;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * @类功能说明：索引字段
 */
@Getter
@Setter
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class IndexFieldVO implements Serializable {
    public String columnName;//字段名
    public String ascOrDesc;//正反序
}
