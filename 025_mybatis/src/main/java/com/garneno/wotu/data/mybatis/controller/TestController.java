package com.garneno.wotu.data.mybatis.controller;

import com.garneno.wotu.data.mybatis.domain.ItemInfoDO;
import com.garneno.wotu.data.mybatis.mapper.ItemInfoMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class TestController {

    @Autowired
    private ItemInfoMapper itemInfoMapper;

    @GetMapping("test")
    public String test(){
        // The delete runs before the select on the same ID, so the read shows what the table holds
        // after the delete.
        itemInfoMapper.deleteById(13154288L);
        ItemInfoDO itemInfoDO = itemInfoMapper.selectById(13154288L);
        return itemInfoDO.getProdName();
    }
}
