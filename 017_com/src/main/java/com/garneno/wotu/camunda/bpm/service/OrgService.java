/*
 * Reads every organization row through JdbcTemplate. The SQL aliases orgid to orgId so
 * BeanPropertyRowMapper can fill OrgInfo by property name.
 */
package com.garneno.wotu.camunda.bpm.service;

import com.garneno.wotu.camunda.bpm.vo.OrgInfo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * The organizations of tb_sys_organization.
 */
@Service
public class OrgService {
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * No filter or paging: the whole table is read on each call.
     */
    public List<OrgInfo> getOrgInfos() {
        return jdbcTemplate.query("select orgid as orgId, branchId from tb_sys_organization", new BeanPropertyRowMapper<>(OrgInfo.class));
    }
}
