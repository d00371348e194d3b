package com.garneno.wotu.studio.design.db;

import cn.smallbun.screw.core.exception.QueryException;
import cn.smallbun.screw.core.metadata.Column;
import cn.smallbun.screw.core.metadata.Database;
import cn.smallbun.screw.core.metadata.PrimaryKey;
import cn.smallbun.screw.core.metadata.Table;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * 数据库表信息查询
 * </p>
 */
public interface DatabaseQuery extends Serializable {

    /**
     * 查询数据库表
     *
     * @return ignore
     * @throws QueryException ignore
     */
    Database getDataBase() throws QueryException;

    /**
     * 查询表集合
     *
     * @return ignore
     * @throws QueryException ignore
     */
    List<? extends Table> getTables() throws QueryException;

    /**
     * 查询表字段集合
     *
     * @param tableName 表名
     * @return ignore
     * @throws QueryException ignore
     */
    List<? extends Column> getTableColumns(String tableName) throws QueryException;

    /**
     * 查询所有的表字段
     *
     * @return ignore
     * @throws QueryException ignore
     */
    List<? extends Column> getTableColumns() throws QueryException;

    /**
     * 查询表主键集合
     *
     * @param tableName 表名
     * @return ignore
     * @throws QueryException ignore
     */
    List<? extends PrimaryKey> getPrimaryKeys(String tableName) throws QueryException;

    /**
     * 查询所有表的主键集合
     *
     * @return ignore
     * @throws QueryException ignore
     */
    List<? extends PrimaryKey> getPrimaryKeys() throws QueryException;

}
