package com.garneno.wotu.middleware.notify.service;

import com.garneno.wotu.middleware.notify.entity.SystemMessageInfo;
import com.garneno.wotu.middleware.notify.vo.CategoryMessageResult;
import com.garneno.wotu.middleware.query.vo.QueryResult;

import java.util.Date;
import java.util.List;

/**
 * 系统消息服务类
 **/
public interface SystemMessageService {

    SystemMessageInfo save(SystemMessageInfo systemMessageInfo);

    void saveAll(List<SystemMessageInfo> list);

    /**
     * 获得未读ERP消息
     * @return
     */
    QueryResult getCategoryMessage(List<String> staffIds);

    /**
     * 根据人员ID获取未读消息
     * @param staffId
     * @return
     */
    List<SystemMessageInfo> getUnFetchMessage(String staffId);

    /**
     * 删除已读消息
     */
    boolean deleteFetchedMessage(List<SystemMessageInfo> infoList);

    /**
     * 更新已读消息
     *
     * @param infoList
     * @return
     */
    boolean updateFetchedMessage(List<SystemMessageInfo> infoList);

    /**
     * 根据分支机构ID获取用户
     * @param branchId
     * @return
     */
    List<String> getUserListByBranchId(String branchId);

    /**
     * 根据人员ID获取所有未读消息
     * @return
     */
    List<CategoryMessageResult> getCategoryMessageByStaffIds(List<String> staffIds);

    /**
     * 根据人ID和创建时间查询消息
     * @param staffId
     * @return
     */
    List<SystemMessageInfo> getMessageByStaffIdAndDate(String staffId, Date startDate, Date endDate);

    /**
     * 按创建时间获取前500条消息
     *
     * @return
     */
    List<SystemMessageInfo> getAll();
}
