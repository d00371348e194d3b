/*
 * Checks PageUtils.toPage for both a MyBatis-Plus Page and a COLA PageResponse, along with
 * ResponseResult's factory methods for pages, failures and single responses.
 */
package com.garneno.wotu.base.util;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.cola.dto.PageResponse;
import com.alibaba.cola.dto.SingleResponse;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.base.PageVO;
import com.garneno.wotu.base.ResponseResult;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class PageUtilsTest extends ApplicationTest {

    @Test
    void pagesBecomePageVOsAndResultsCarryTheirCodes() {
        // Page(2, 10, 31) means current page 2, size 10 and total 31; only the records, the total
        // and the current page are checked.
        Page<String> page = new Page<>(2, 10, 31);
        page.setRecords(Arrays.asList("a", "b"));
        PageVO fromIPage = PageUtils.toPage(page);
        assertThat(fromIPage.getRecords()).containsExactly("a", "b");
        assertThat(fromIPage.getTotal()).isEqualTo(31L);
        assertThat(fromIPage.getCurrent()).isEqualTo(2L);

        // PageResponse.of takes data, totalCount, pageSize and pageIndex, so 45, 15 and 3 map to
        // total 45, size 15 and current 3.
        PageVO fromResponse = PageUtils.toPage(PageResponse.of(List.of("x"), 45, 15, 3));
        assertThat(fromResponse.getTotal()).isEqualTo(45L);
        assertThat(fromResponse.getSize()).isEqualTo(15L);
        assertThat(fromResponse.getCurrent()).isEqualTo(3L);
        assertThat(ResponseResult.pageSuccess(fromIPage).getData()).isEqualTo(List.of("a", "b"));

        // newFail with a non-string argument gives code "0"; with a string argument, that string
        // becomes the message.
        assertThat(ResponseResult.newFail(List.of(1)).getCode()).isEqualTo("0");
        assertThat(ResponseResult.newFail("boom").getMsg()).isEqualTo("boom");
        ResponseResult ok = ResponseResult.singRes(SingleResponse.of("v"));
        assertThat(ok.isSuccess()).isTrue();
        assertThat(ok.getData()).isEqualTo("v");
        ResponseResult failed = ResponseResult.singRes(SingleResponse.buildFailure("E1", "remote down"));
        assertThat(failed.isSuccess()).isFalse();
        assertThat(failed.getMsg()).isEqualTo("remote down");
        // A null SingleResponse gives the fixed system-error message instead of throwing.
        assertThat(ResponseResult.singRes(null).getMsg()).isEqualTo("系统异常");
    }
}
