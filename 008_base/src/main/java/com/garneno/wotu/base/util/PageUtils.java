/*
 * Converts MyBatis-Plus IPage and COLA PageResponse paging data into a PageVO.
 */
package com.garneno.wotu.base.util;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garneno.wotu.base.PageVO;
import com.alibaba.cola.dto.PageResponse;

import org.springframework.beans.BeanUtils;

public class PageUtils {

    public static PageVO toPage(IPage page){
        PageVO pageVO =new PageVO();
        // Spring copies each property whose name and type match on both sides.
        BeanUtils.copyProperties(page,pageVO);
        return pageVO;
    }

    public static PageVO toPage(PageResponse pageResponse){
        PageVO pageVO =new PageVO();
        // The int counts are widened to long, and no records are set here.
        pageVO.setTotal((long) pageResponse.getTotalCount());
        pageVO.setSize((long) pageResponse.getPageSize());
        pageVO.setCurrent((long) pageResponse.getPageIndex());
        return pageVO;
    }
}
