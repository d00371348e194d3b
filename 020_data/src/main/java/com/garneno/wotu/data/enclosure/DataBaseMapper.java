package com.garneno.wotu.data.enclosure;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * dao 基类
 * </p>
 *
 */
@Mapper
@Repository
public interface DataBaseMapper<T> extends BaseMapper<T>{

}
