/*
 * Gives ItemInfoDO the generic MyBatis-Plus CRUD queries, such as selectById and deleteById,
 * without declaring any SQL of its own.
 */
package com.garneno.wotu.data.mybatis.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garneno.wotu.data.mybatis.domain.ItemInfoDO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ItemInfoMapper extends BaseMapper<ItemInfoDO> {
}
