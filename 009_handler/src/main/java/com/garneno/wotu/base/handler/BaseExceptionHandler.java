/*
 * Turns exceptions thrown while handling web requests into failure results. BaseException becomes
 * a failure with code "201". Exceptions passed through Spring's ResponseEntityExceptionHandler
 * base are mapped in handleExceptionInternal: bean-validation failures report the first field's
 * message, JobException returns the request's traceId, and anything else gets a generic form-error
 * text. Each response built there uses HTTP 200, so clients must read the outcome from the result
 * body.
 */
package com.garneno.wotu.base.handler;

import com.garneno.wotu.base.ResponseResult;
import com.garneno.wotu.base.exception.BaseException;
import com.garneno.wotu.base.exception.JobException;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

/**
 * @Description:全局拦截异常
 */
@ResponseBody
@RestControllerAdvice
public class BaseExceptionHandler extends ResponseEntityExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(BaseExceptionHandler.class);
    /**
     * 程序异常的拦截,可做日志收集
     */
    @ExceptionHandler(BaseException.class)
    public ResponseResult<?> handleException(BaseException ex) {
        // Throwable.toString puts the exception class name before the message, so the log shows
        // which subtype was thrown.
        log.error("程序异常："+ex.toString());
        // Only this handler sets code "201"; the other results keep whatever code newFail assigns.
        return ResponseResult.newFail(ex.getMessage()).setCode("201");
    }

    /**
     * 入参校验拦截
     */
    @ResponseBody
    @Nonnull
    @Override
    protected ResponseEntity<Object> handleExceptionInternal
            (@Nonnull Exception ex, Object body, @Nonnull HttpHeaders headers, @Nonnull HttpStatus status, @Nonnull WebRequest request) {
        //获取uri
        String uri = ((ServletWebRequest) request).getRequest().getRequestURI();

        //判断对象参数校验不通过
        if (ex instanceof MethodArgumentNotValidException) {
            MethodArgumentNotValidException exception = (MethodArgumentNotValidException) ex;
            BindingResult bindingResult = exception.getBindingResult();
            // Returns the first field error, or null when only object-level (global) errors were
            // recorded.
            FieldError fieldError = bindingResult.getFieldError();
            String fieldName = fieldError != null ? fieldError.getField() : bindingResult.getObjectName();
            // With no field error this falls back to the first global error's message, and it
            // stays null when neither kind exists.
            String message = fieldError != null ? fieldError.getDefaultMessage()
                    : (bindingResult.getGlobalError() != null ? bindingResult.getGlobalError().getDefaultMessage() : null);
            log.warn("[参数验证错误] - [{}] - [{} = {} ]", uri, fieldName, message);
            return new ResponseEntity<>(ResponseResult.newFail(message), HttpStatus.OK);
        }
        request.getContextPath();

        //非参数的异常校验
        String traceId=request.getParameter("traceId");
        // traceId is null when the request has no such parameter, and it is stored as null.
        if (ex instanceof  JobException) {
            log.warn("[定时任务调用异常] - [{}]=", uri);
            Map dataMap = new HashMap<>();
            dataMap.put("traceId",traceId);
            return new ResponseEntity<>(ResponseResult.newFail(dataMap,"定时任务调用异常"), HttpStatus.OK);
        }

        // Every other exception that reaches this method ends here, so its real cause appears in
        // neither the response nor the log.
        return new ResponseEntity<>(ResponseResult.newFail("表单填写错误"), HttpStatus.OK);
    }
}
