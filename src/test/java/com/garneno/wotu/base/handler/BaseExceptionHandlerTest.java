/*
 * Checks that BaseExceptionHandler turns exceptions into failed ResponseResults. A BaseException
 * keeps its message and gets code 201; a validation error and an unsupported method both come back
 * with HTTP 200 and the message in the body.
 */
package com.garneno.wotu.base.handler;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.base.ResponseResult;
import com.garneno.wotu.base.exception.BaseException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.context.request.ServletWebRequest;

class BaseExceptionHandlerTest extends ApplicationTest {
    @Autowired
    BaseExceptionHandler handler;

    @Test
    void exceptionsBecomeFailedResults() throws Exception {
        // The one-argument overload returns the result itself, not a ResponseEntity.
        ResponseResult<?> base = handler.handleException(new BaseException("job broke"));
        assertThat(base.isSuccess()).isFalse();
        assertThat(base.getCode()).isEqualTo("201");
        assertThat(base.getMsg()).isEqualTo("job broke");

        // The two-argument overload needs a web request, and a mock POST to /x is enough for it.
        ServletWebRequest request = new ServletWebRequest(new MockHttpServletRequest("POST", "/x"));
        BeanPropertyBindingResult binding = new BeanPropertyBindingResult(new Object(), "form");
        binding.addError(new FieldError("form", "name", "name must not be blank"));
        // Index -1 refers to the method's return type; the parameter only has to exist to build
        // the exception, and the asserted message comes from the field error.
        MethodParameter parameter = new MethodParameter(getClass().getDeclaredMethod("exceptionsBecomeFailedResults"), -1);
        ResponseEntity<Object> invalid = handler.handleException(new MethodArgumentNotValidException(parameter, binding), request);
        assertThat(invalid.getStatusCode()).isEqualTo(HttpStatus.OK);
        // The field error's default message becomes the result's message.
        assertThat(((ResponseResult<?>) invalid.getBody()).getMsg()).isEqualTo("name must not be blank");

        // An exception that is not a validation failure falls back to the fixed form-error message
        // asserted below.
        ResponseEntity<Object> other = handler.handleException(new HttpRequestMethodNotSupportedException("PUT"), request);
        assertThat(other.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(((ResponseResult<?>) other.getBody()).getMsg()).isEqualTo("表单填写错误");
    }
}
