package com.garneno.wotu.middleware.notify.repository;

import com.garneno.wotu.data.jpa.DataBaseRepository;
import com.garneno.wotu.middleware.notify.entity.SystemMessageInfo;
import com.garneno.wotu.middleware.notify.vo.CategoryMessageResult;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 消息提醒仓储
 **/
@Repository
public interface SystemMessageRepository extends DataBaseRepository<SystemMessageInfo, Long> {

    /**
     * 根据人ID和状态查询消息
     * @param staffId
     * @param state
     * @return
     */
    List<SystemMessageInfo> findAllByStaffIdAndStateOrderByLastModifyTimeDesc(String staffId, Integer state);

    /**
     * 根据人ID和创建时间查询消息
     * @param staffId
     * @return
     */
    List<SystemMessageInfo> findAllByStaffIdAndCreateTimeBetweenOrderByState(String staffId, Date begin, Date end);

    /**
     * 根据分支机构ID获取用户
     * @param branchId
     * @return
     */
    @Query(value =
            "select staffid from tb_sys_orgstaff a inner join tb_sys_organization b on a.branchid = b.orgid " +
            " where b.branchId=:branchId and a.deleteflag=0",
            nativeQuery = true)
    List<String> getUserListByBranchId(@Param("branchId") String branchId);

    /**
     * 根据人员ID获取所有未读消息种类
     * @return
     */
    @Query(value = "select category,count(1) num,action,staffId from TB_SYS_SystemMessage where (coalesce(:staffIds,null) is null or staffid in (:staffIds)) and state = 0" +
            " group by category,action,staffid",
            nativeQuery = true)
    List<Map<String, Object>> findCategoryMessageByStaffIds(@Param("staffIds") List<String> staffIds);

    default List<CategoryMessageResult> getCategoryMessageByStaffIds(List<String> staffIds) {
        return findCategoryMessageByStaffIds(staffIds).stream().map(row -> {
            CategoryMessageResult result = new CategoryMessageResult();
            result.setCategory((String) row.get("category"));
            result.setNum(((Number) row.get("num")).intValue());
            result.setAction((String) row.get("action"));
            result.setStaffId((String) row.get("staffId"));
            return result;
        }).collect(Collectors.toList());
    }

    /**
     * 批量更新
     * @param pks
     */
    @Modifying
    @Query(value = "update TB_SYS_SystemMessage set state = 1 where (coalesce(:pks,null) is null or pk in (:pks)) " , nativeQuery = true)
    void updateByPks(@Param("pks") List<Long> pks);

    /**
     * 批量删除
     * @param pks
     */
    @Modifying
    @Query(value = "delete from TB_SYS_SystemMessage where (coalesce(:pks,null) is null or pk in (:pks)) " , nativeQuery = true)
    void deleteByPks(@Param("pks") List<Long> pks);


}
