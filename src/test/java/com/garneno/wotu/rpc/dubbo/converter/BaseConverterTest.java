/*
 * Checks BaseConverter's default list methods, using a converter from strings to their lengths and
 * back. It also checks the default converts of BaseConverts, and that RpcParamException keeps its
 * message as a BaseException.
 */
package com.garneno.wotu.rpc.dubbo.converter;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.cola.exception.BaseException;
import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.rpc.dubbo.exception.RpcParamException;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class BaseConverterTest extends ApplicationTest {

    @Test
    void listsConvertElementByElementAndNullGivesAnEmptyList() {
        BaseConverter<String, Integer> lengths = new BaseConverter<String, Integer>() {
            public Integer convert(String source) {
                return source.length();
            }

            public String revert(Integer target) {
                return "x".repeat(target);
            }
        };
        assertThat(lengths.convertList(Arrays.asList("ab", "c"))).containsExactly(2, 1);
        assertThat(lengths.revertList(Arrays.asList(3))).containsExactly("xxx");
        // A null list gives an empty list rather than null.
        assertThat(lengths.convertList(null)).isEmpty();
        BaseConverts<String, Integer> defaults = new BaseConverts<String, Integer>() { };
        // The default converts gives null for each element, keeping the list's size.
        assertThat(defaults.converts(Arrays.asList("a", "b"))).containsExactly(null, null);

        BaseException error = new RpcParamException("id is required");
        assertThat(error).hasMessage("id is required");
    }
}
