package com.garneno.wotu.data.mybatis.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garneno.wotu.data.mybatis.domain.ItemInfoDO;

/**
 * CRUD methods like deleteById and selectById are inherited from BaseMapper.
 */
public interface ItemInfoMapper extends BaseMapper<ItemInfoDO> {
}
