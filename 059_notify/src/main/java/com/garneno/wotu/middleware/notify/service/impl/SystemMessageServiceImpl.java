package com.garneno.wotu.middleware.notify.service.impl;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.garneno.wotu.StringUtils;
import com.garneno.wotu.data.query.service.vo.DataSet;
import com.garneno.wotu.middleware.notify.entity.SystemMessageInfo;
import com.garneno.wotu.middleware.notify.repository.SystemMessageRepository;
import com.garneno.wotu.middleware.notify.service.SystemMessageService;
import com.garneno.wotu.middleware.notify.vo.CategoryMessageResult;
import com.garneno.wotu.middleware.query.service.QueryService;
import com.garneno.wotu.middleware.query.vo.QueryResult;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 系统消息服务类实现类
 **/
@Service
public class SystemMessageServiceImpl implements SystemMessageService {

    @Autowired
    private SystemMessageRepository systemMessageRepository;

    @Autowired
    private QueryService queryService;


    @Override
    public SystemMessageInfo save(SystemMessageInfo systemMessageInfo) {
        return  systemMessageRepository.save(systemMessageInfo);
    }

    @Override
    public void saveAll(List<SystemMessageInfo> list) {
        systemMessageRepository.saveAll(list);
    }

    @Override
    @Transactional(rollbackFor = Throwable.class)
    public boolean deleteFetchedMessage(List<SystemMessageInfo> infoList) {

        if (infoList == null || infoList.isEmpty())
            return true;

        List<Long> ids = infoList.stream().map(l -> l.getPk()).collect(Collectors.toList());

        systemMessageRepository.deleteByPks(ids);

        return true;
    }

    @Override
    public List<SystemMessageInfo> getAll() {
        final Pageable pageable = PageRequest.of(0, 500, Sort.Direction.ASC, new String[]{"createTime"});
        Page<SystemMessageInfo> pageResult = systemMessageRepository.findAll(pageable);
        return pageResult.toList();
    }

    @DS("ch-erp")
    @Override
    public QueryResult getCategoryMessage(List<String> staffIds) {
        // 转义单引号，防止SQL注入
        List<String> escapedIds = staffIds == null ? null : staffIds.stream()
                .map(id -> id == null ? null : id.replace("'", "''"))
                .collect(Collectors.toList());

        String sql = String.format("select category,count(1) Num,action,staffid from TB_SYS_SystemMessage where staffid in('%s') and state = 0" +
                " group by category,action,staffid",
                StringUtils.join(escapedIds, "','"));

        DataSet resultSet = queryService.querySqlScript(sql, null);

        QueryResult result = new QueryResult(resultSet);

        return result;
    }

    @Override
    @DS("ch-erp")
    public List<SystemMessageInfo> getUnFetchMessage(String staffId) {
        return this.systemMessageRepository.findAllByStaffIdAndStateOrderByLastModifyTimeDesc(staffId, 0);
    }

    @Override
    @Transactional(rollbackFor = Throwable.class)
    @DS("ch-erp")
    public boolean updateFetchedMessage(List<SystemMessageInfo> infoList) {

        if (infoList == null || infoList.isEmpty())
            return true;

        List<Long> ids = infoList.stream().map(l -> l.getPk()).collect(Collectors.toList());

        systemMessageRepository.updateByPks(ids);

        return true;
    }

    @Override
    @DS("ch-erp")
    public List<String> getUserListByBranchId(String branchId) {
        return systemMessageRepository.getUserListByBranchId(branchId);
    }

    @Override
    @DS("ch-erp")
    public List<CategoryMessageResult> getCategoryMessageByStaffIds(List<String> staffIds) {
        return systemMessageRepository.getCategoryMessageByStaffIds(staffIds);
    }

    @DS("ch-erp")
    @Override
    public List<SystemMessageInfo> getMessageByStaffIdAndDate(String staffId, Date startDate, Date endDate) {
        return systemMessageRepository.findAllByStaffIdAndCreateTimeBetweenOrderByState(staffId, startDate, endDate);
    }
}
