/*
 * Uniform reply body with generated accessors, built only through the two factories.
 */
package com.garneno.wotu.middleware.vo;

import com.garneno.wotu.middleware.exception.CustomException;

import lombok.Data;

/**
 * 统一返回结构
 */
@Data
public class RestResponse<T> {

    private boolean success;

    private int code;

    private String msg;

    private T data;

    /**
     * 失败时的附加信息（RestResponseError 或 Map）
     */
    private Object error;

    /**
     * Fixed code 200 and msg "success". The error field stays null.
     */
    public static <T> RestResponse<T> success(T data) {
        RestResponse<T> response = new RestResponse<>();
        response.setSuccess(true);
        response.setCode(200);
        response.setMsg("success");
        response.setData(data);
        return response;
    }

    /**
     * data stays null. The code comes from the exception's type: for example, BUSINESS_ERROR gives
     * 501, with the exception's own message as msg.
     */
    public static <T> RestResponse<T> fail(CustomException ex, Object error) {
        RestResponse<T> response = new RestResponse<>();
        response.setSuccess(false);
        response.setCode(ex.getErrCode());
        response.setMsg(ex.getErrMsg());
        response.setError(error);
        return response;
    }
}
