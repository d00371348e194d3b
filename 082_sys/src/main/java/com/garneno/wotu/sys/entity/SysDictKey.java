/*
 * Composite key for SysDict, holding the same two String fields. Lombok generates equals and
 * hashCode over both fields, which JPA relies on when it compares or caches entities by id.
 * Implementing Serializable is required of JPA id classes.
 */
package com.garneno.wotu.sys.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import lombok.EqualsAndHashCode;

/**
 * Composite primary key of {@link SysDict}.
 */
@MappedSuperclass
@EqualsAndHashCode
public class SysDictKey implements Serializable {

    /**
     * Two keys are equal only when both codes match. A null code compares equal only to another
     * null.
     */
    @Id
    @Schema(title = "dictCode")
    @JsonProperty("dictCode")
    public String dictCode;

    @Id
    @JsonProperty("dictItemCode")
    @Schema(title = "dictItemCode")
    public String dictItemCode;

}
