package com.garneno.wotu.sys.entity;

import com.garneno.wotu.data.jpa.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;

/**
 * Tanant
 */
@Entity
@Table(name = "tb_sys_tanant", indexes = {@Index(name = "idx_tanant_code", columnList = "code", unique = true)})
@Schema(title="租户")
public class Tanant extends BaseEntity {
}
