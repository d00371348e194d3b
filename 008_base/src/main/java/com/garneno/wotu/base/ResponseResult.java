/*
 * Builds a uniform response envelope holding a success flag, a string code, a message and a
 * payload, through static factories that chain the fluent setters below, each of which returns the
 * same instance. Success factories pair the flag with code "200", either set or left as the
 * default. Only the data-only fail overloads set code "0"; the others keep "200". singRes converts
 * a COLA SingleResponse into this envelope.
 */
package com.garneno.wotu.base;

import com.alibaba.cola.dto.SingleResponse;

import java.util.Collection;

public class ResponseResult<T> {

    /**
     * 是否成功
     */
    private boolean success = false;
    /**
     * code码
     */
    private String code = "200";
    /**
     * 信息描述
     */
    private String msg = "";

    private T data;

    public static <T> ResponseResult<T> newSuccess(Collection<T> data) {
        return new ResponseResult().setData(data).setMsg("请求成功").setSuccess(true).setCode("200");
    }

    public static <T> ResponseResult<T> newFail(Collection<T> data) {
        return new ResponseResult().setData(data).setMsg("请求失败").setSuccess(false).setCode("0");
    }

    public static <T> ResponseResult<T> newFail(T data) {
        return new ResponseResult<T>().setData(data).setMsg("请求失败").setSuccess(false).setCode("0");
    }

    public static <T> ResponseResult<T> newSuccess() {
        // The raw type lets an empty string serve as data for any T, and the code keeps its
        // default.
        return new ResponseResult().setData("").setSuccess(true).setMsg("操作成功");
    }

    public static <T> ResponseResult<T> newSuccess(T data) {
        return new ResponseResult<T>().setData(data).setSuccess(true).setMsg("操作成功");
    }

    public static <T> ResponseResult<T> newSuccess(T data, String msg) {
        return new ResponseResult<T>().setData(data).setSuccess(true).setMsg(msg);
    }

    /**
     * Only the records are carried over; the page's total, size and current are dropped.
     */
    public static <T> ResponseResult<T> pageSuccess(PageVO page) {
        return new ResponseResult().setData(page.getRecords()).setSuccess(true).setMsg("操作成功");
    }

    /**
     * A String argument binds here rather than to newFail(T), because this is the more specific
     * overload, so the text becomes the message and the code stays at its default.
     */
    public static <T> ResponseResult<T> newFail(String msg) {
        return new ResponseResult<T>().setMsg(msg).setSuccess(false);
    }

    public static <T> ResponseResult<T> newFail(T data, String msg) {
        return new ResponseResult<T>().setData(data).setMsg(msg).setSuccess(false);
    }



    public boolean isSuccess() {
        return success;
    }

    public ResponseResult<T> setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public ResponseResult<T> setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public T getData() {
        return data;
    }

    public ResponseResult<T> setData(T data) {
        this.data = data;
        return this;
    }

    public String getCode() {
        return code;
    }

    public ResponseResult<T> setCode(String code) {
        this.code = code;
        return this;
    }

    public static ResponseResult singRes(SingleResponse res) {
        // A null response becomes a failure with a fixed message rather than throwing.
        if (null == res) {
            return ResponseResult.newFail("系统异常");
        }
        boolean success = res.isSuccess();
        if (success) {
            return ResponseResult.newSuccess(res.getData());
        }
        return ResponseResult.newFail(res.getErrMessage());
    }
}
