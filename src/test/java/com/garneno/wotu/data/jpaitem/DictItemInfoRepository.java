/*
 * Repository for dictionary items under the bean name dictItemInfoRepository, which JpaItem's
 * dictionary annotation refers to; the entity class itself is declared as the id type.
 */
package com.garneno.wotu.data.jpaitem;

import com.garneno.wotu.data.jpa.service.DictItemInfo;

import com.garneno.wotu.data.jpa.DataBaseRepository;
import org.springframework.stereotype.Repository;

@Repository("dictItemInfoRepository")
public interface DictItemInfoRepository extends DataBaseRepository<DictItemInfo, DictItemInfo> {
}
