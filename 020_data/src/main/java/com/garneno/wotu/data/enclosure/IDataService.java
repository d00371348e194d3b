package com.garneno.wotu.data.enclosure;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garneno.wotu.data.domain.CascadeParam;

import java.util.List;

/**
 * <p>
 * 数据服务基础接口, 提供级联操作
 * T: 实体类
 *
 */
public interface IDataService<T> extends IService<T> {

    /**
     * 级联插入
     * @param cylinderEntity 插入实体
     */
    void insertCascade(Object cylinderEntity);


    /**
     * Cascading save of the given entity; param carries the cascade order, cascade fields,
     * strategy and whether cascading is forced.
     */
    void saveCascade(Object cylinderEntity, CascadeParam param);

    /**
     * 级联删除
     * @param cylinderId id
     */
    void deleteCascadeById(Object cylinderId);

    /**
     * 通过实体中的id级联插入
     * @param properties 插入实体
     */
    void addCascadeByAssignPk(Object properties);

    /**
     * 级联查询
     * @param properties (参数中的主index字段必须填充)
     * @param param (级联顺序, 级联字段, 级联策略, 是否强制级联)
     * @return 查询结果
     */
    List<T> selectCascade(T properties, CascadeParam param);


}
