/*
 * Guard helpers that throw BusinessException when a value is null, empty or non-empty, or when a
 * condition holds, plus wrappers that run a callback and turn any exception into a logged failure
 * response. The isEmpty and isNotEmpty checks reject null first, then test emptiness only for
 * strings, collections, maps and arrays; a non-null value of any other type passes. The doBusiness
 * overloads log the note before running the callback and catch BusinessException ahead of other
 * exceptions so its code is kept. The SingleResponse and PageResponse variants build failures,
 * while the void variant only logs.
 */
package com.garneno.wotu.ex.util;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.garneno.wotu.Conv;
import com.garneno.wotu.ex.exception.BusinessException;
import com.alibaba.cola.dto.PageResponse;
import com.alibaba.cola.dto.SingleResponse;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssertUtil {

    /**
     * Used by the logMsg overload of isTrueThenThrow and by every doBusiness overload.
     */
    private static final Logger log = LoggerFactory.getLogger(AssertUtil.class);

    public static <T> Optional<T> isPresent(T var, String errMsg) throws BusinessException {
        // Returns an Optional known to be present, so callers can chain on it; null throws with
        // errMsg.
        Optional<T> optional = Optional.ofNullable(var);
        if (!optional.isPresent()) {
            throw new BusinessException(errMsg);
        }

        return optional;
    }

    /**
     * 值为null或为空时抛出业务异常
     */
    public static <T> Optional<T> isEmpty(T var, String errMsg) throws BusinessException {
        // Throws for null, then for empty content, and returns the value when it has content. A
        // whitespace-only string such as "  " counts as empty, while a non-container such as
        // Integer 0 passes after the null check.
        Optional<T> optional = Optional.ofNullable(var);
        if (!optional.isPresent()) {
            throw new BusinessException(errMsg);
        }

        if (var instanceof String) {
            if (StringUtils.isBlank(Conv.asString(var))) {
                throw new BusinessException(errMsg);
            }
        } else if (var instanceof Collection) {
            if (CollectionUtil.isEmpty((Collection) var)) {
                throw new BusinessException(errMsg);
            }
        } else if (var instanceof Map) {
            if (((Map) var).isEmpty()) {
                throw new BusinessException(errMsg);
            }
        } else if (var.getClass().isArray()){
            if (Array.getLength(var) <= 0) {
                throw new BusinessException(errMsg);
            }
        }

        return optional;
    }

    /**
     * 值为null或不为空时抛出业务异常
     */
    public static <T> Optional<T> isNotEmpty(T var, String errMsg) throws BusinessException {
        // Null throws here too, so this succeeds only for a non-null value that is blank or empty.
        // For example, "" or an empty list is returned, "a" throws, and any other non-null type is
        // returned unchanged.
        Optional<T> optional = Optional.ofNullable(var);
        if (!optional.isPresent()) {
            throw new BusinessException(errMsg);
        }

        if (var instanceof String) {
            // Uses isNotBlank, so " " passes this check just as "" does.
            if (StringUtils.isNotBlank((String) var)) {
                throw new BusinessException(errMsg);
            }
        } else if (var instanceof Collection) {
            if (CollectionUtils.isNotEmpty((Collection) var)) {
                throw new BusinessException(errMsg);
            }
        } else if (var instanceof Map) {
            if (MapUtils.isNotEmpty((Map) var)) {
                throw new BusinessException(errMsg);
            }
        } else if (var.getClass().isArray()){
            if (Array.getLength(var) > 0) {
                throw new BusinessException(errMsg);
            }
        }

        return optional;
    }

    /**
     * 表达式为真抛出业务异常
     *
     * @param expression
     * @param errMsg
     * @throws BusinessException
     */
    public static void isTrueThenThrow(boolean expression, String errMsg) throws BusinessException {
        // The exception is raised when the condition holds, so pass the failing condition, e.g.
        // list.isEmpty().
        if (expression) {
            throw new BusinessException(errMsg);
        }
    }

    public static void isTrueThenThrow(boolean expression,String code, String errMsg) throws BusinessException {
        if (expression) {
            // A null or whitespace code falls back to the message-only constructor, so passing ""
            // yields an exception built without a code.
            if(StrUtil.isNotBlank(code)){
                throw new BusinessException(code, errMsg);
            }
            throw new BusinessException(errMsg);
        }
    }

    public static void isTrueThenThrow(boolean expression,String code, String errMsg, String logMsg) throws BusinessException {
        if (expression) {
            // Logs at info level only when the condition holds and logMsg is not blank, before the
            // exception is built.
            if(StrUtil.isNotBlank(logMsg)){
                // 打个日志
                log.info(logMsg);
            }
            if(StrUtil.isNotBlank(code)){
                throw new BusinessException(code, errMsg);
            }
            throw new BusinessException(errMsg);
        }
    }

    /**
     * 执行任务进行回调  记录日志
     */
    public static <T> SingleResponse<T> doBusiness(String note, IBusinessCallback businessCallback) {
        // The note is logged even if the callback then fails, and it is reused as the prefix of
        // any error log.
        log.info(note);
        String msg = "";
        try {
            return businessCallback.doBusiness();
        } catch (BusinessException businessException) {
            msg = businessException.getMessage();
            // StrUtil.format fills only the first placeholder with note, leaving the other two for
            // the logger to fill with the message and the exception.
            log.warn(StrUtil.format("{} 业务异常 message:{} exception:{}", note), msg, businessException);
            // Business failures keep the exception's own code and message in the response.
            return SingleResponse.buildFailure(businessException.getCode(), msg);
        } catch (Exception exception) {
            log.error(StrUtil.format("{} 异常 message:{} exception:{}", note), exception.getMessage(), exception);
            // Any other exception becomes code "500", with the exception serialized to JSON by
            // fastjson as the message.
            return SingleResponse.buildFailure("500", JSON.toJSONString(exception));
        }
    }

    /**
     * 执行任务进行回调  记录日志
     */
    public static <T> PageResponse<T> doBusiness(String note, IBusinessPageCallback businessPageCallback) {
        log.info(note);
        String msg = "";
        try {
            // Handled the same way as the single-result overload, except that failures are built
            // as PageResponse.
            return businessPageCallback.doBusiness();
        } catch (BusinessException businessException) {
            msg = businessException.getMessage();
            log.warn(StrUtil.format("{} 业务异常 message:{} exception:{}", note), msg, businessException);
            return PageResponse.buildFailure(businessException.getCode(), msg);
        } catch (Exception exception) {
            log.error(StrUtil.format("{} 异常 message:{} exception:{}", note), exception.getMessage(), exception);
            return PageResponse.buildFailure("500", JSON.toJSONString(exception));
        }
    }

    /**
     * 执行任务进行回调  记录日志   适合不需要返回值的回调
     */
    public static void doBusiness(String note, IBusinessVoidCallback businessCallback) {
        log.info(note);
        String msg = "";
        try {
            // Exceptions are logged and swallowed, so the caller gets no signal that the callback
            // failed.
            businessCallback.doBusiness();
        } catch (BusinessException businessException) {
            msg = businessException.getMessage();
            log.warn(StrUtil.format("{} 业务异常 message:{} exception:{}", note), msg, businessException);
        } catch (Exception exception) {
            log.error(StrUtil.format("{} 异常 message:{} exception:{}", note), exception.getMessage(), exception);
        }
    }

    /**
     * The method-level type parameter lets one callback type return any element type, with the
     * result type chosen at the call site.
     */
    public interface IBusinessCallback {
        <T> SingleResponse<T> doBusiness() throws Exception;
    }

    public interface IBusinessPageCallback {
        <T> PageResponse<T> doBusiness() throws Exception;
    }

    public interface IBusinessVoidCallback {
        void doBusiness() throws Exception;
    }
}
