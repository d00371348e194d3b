/*
 * MyBatis mapper for DataChangeHistory rows; every method is inherited from DataBaseMapper and
 * none is added here.
 */
package com.garneno.wotu.data.dao;

import com.garneno.wotu.data.domain.DataChangeHistory;
import com.garneno.wotu.data.enclosure.DataBaseMapper;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface DataChangeHistoryMapper extends DataBaseMapper<DataChangeHistory> {

}
