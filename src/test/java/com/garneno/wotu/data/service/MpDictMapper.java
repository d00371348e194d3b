/*
 * Gives MpDict rows through DataBaseMapper; MpItem's DictInfo refers to it as mpDictMapper.
 */
package com.garneno.wotu.data.service;

import com.garneno.wotu.data.enclosure.DataBaseMapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface MpDictMapper extends DataBaseMapper<DataFixtures.MpDict> {
}
