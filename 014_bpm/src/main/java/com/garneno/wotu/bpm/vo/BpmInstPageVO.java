/*
 * One page of BpmInstVO rows plus the page number, page size and total.
 */
package com.garneno.wotu.bpm.vo;

import java.util.List;

import lombok.Data;

@Data
public class BpmInstPageVO {
    Integer page;
    Integer pageSize;
    Integer total;
    List<BpmInstVO> data;
}
