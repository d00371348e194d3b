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
        // The row is read first and then deleted, so the name returned is the one the row held.
        ItemInfoDO itemInfoDO = itemInfoMapper.selectById(13154288L);
        itemInfoMapper.deleteById(13154288L);
        return itemInfoDO == null ? null : itemInfoDO.getProdName();
    }
}
