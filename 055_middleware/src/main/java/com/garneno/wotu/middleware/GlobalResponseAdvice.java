/*
 * Wraps controller return values in the RestResponse envelope before Spring writes them to the
 * client. supports excludes handlers whose method or declaring class carries DirectResponse, and
 * beforeBodyWrite also looks the request up again in RequestMappingHandlerMapping to let unmapped
 * or DirectResponse-marked requests through unchanged. JSON bodies are wrapped as objects, while
 * plain String bodies are serialized to a JSON string by hand. Handled responses get the iswotu
 * header and status 200.
 */
package com.garneno.wotu.middleware;

import com.garneno.wotu.ApplicationContextHelper;
import com.garneno.wotu.Conv;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.middleware.anno.DirectResponse;
import com.garneno.wotu.middleware.vo.RestResponse;
import com.garneno.wotu.util.extension.Strings;

import java.lang.reflect.Method;

import lombok.SneakyThrows;
import lombok.val;
import org.springframework.core.MethodParameter;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.http.server.ServletServerHttpResponse;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerExecutionChain;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * {@link GlobalResponseAdvice}
 * 统一返回前端数据结构
 */
@Component
@RestControllerAdvice
public class GlobalResponseAdvice implements ResponseBodyAdvice {

/**
 *  DirectResponse.class 标识,  控制 处理业务层返回
 * 1   类级别，表示直接返回目标类，
 * 2  函数级别，表示直接返回目标函数。
 * */
    @Override
    public boolean supports(MethodParameter returnType, Class converterType) {

        boolean isIntercept = true;//默认拦截处理

        // A marker on either the method or its class is enough, and either check alone sets the
        // flag to false.
        if(returnType.hasMethodAnnotation(DirectResponse.class)){
            isIntercept = false;
        }
        if(AnnotatedElementUtils.hasAnnotation(returnType.getContainingClass(), DirectResponse.class)){
            isIntercept = false;
        }
        return  isIntercept ;
    }

    /**
     * Runs only for return types that supports accepted. Bodies that are already a RestResponse
     * are never wrapped a second time.
     */
    @Override
    @SneakyThrows
    public Object beforeBodyWrite(Object body,
                                  MethodParameter returnType,
                                  MediaType selectedContentType,
                                  Class selectedConverterType,
                                  ServerHttpRequest request,
                                  ServerHttpResponse response) {
        val isSwaggerReq = isSwaggerReqStart(request,response);
        Object result = body;
        // Pass-through requests keep their body as written, get no iswotu header, and skip the
        // status change below.
        if(isSwaggerReq) return result;
        // equalsTypeAndSubtype ignores parameters, so application/json;charset=UTF-8 also matches
        // here.
        if(selectedContentType.equalsTypeAndSubtype(MediaType.APPLICATION_JSON)){
            if(!(body instanceof RestResponse )){
                result= RestResponse.success(body);
            }
        }else if(body instanceof String){
            try {
                // The text is converted and trimmed of the double-quote character before wrapping.
                // The shared objectMapper then turns the envelope into a JSON string, since a
                // String converter writes the result as raw text.
                String strBody = Strings.trim(Conv.asString(body), '"');
                result = YvanUtil.objectMapper.writeValueAsString( RestResponse.success(strBody));
            }catch (Exception ex){
                //转换不了字符串，就原样
            }
        }
        // The header can only be added through the servlet response, so other response types skip
        // it.
        if(response instanceof ServletServerHttpResponse){
            ServletServerHttpResponse servletResponse = (ServletServerHttpResponse) response;
            servletResponse.getServletResponse().addHeader("iswotu", "1");
        }
        // Wrapped responses are always sent as 200, overriding any status set earlier.
        response.setStatusCode(HttpStatus.OK);
        return result;
    }



    //处理方法或其所在类标注了DirectResponse时直接返回
    private boolean  isSwaggerReqStart(ServerHttpRequest request, ServerHttpResponse response) throws Exception
    {
            RequestMappingHandlerMapping handlerMapping = ApplicationContextHelper.getBean(RequestMappingHandlerMapping.class);
                // A request that the program's controllers do not map (actuator, Spring Data REST,
                // Swagger) goes out as its own handler wrote it.
                ServletServerHttpRequest serverHttpRequest = (ServletServerHttpRequest) request;
                HandlerExecutionChain handlerChain = handlerMapping.getHandler(serverHttpRequest.getServletRequest());
                // Null means no handler mapping matched the servlet request, for example a static
                // resource or a framework endpoint.
                if (handlerChain == null || !(handlerChain.getHandler() instanceof HandlerMethod)) return true;
                HandlerMethod handler = (HandlerMethod) handlerChain.getHandler();
                Object bean = handler.getBean();
                Method method = handler.getMethod();
                // These two checks repeat the ones in supports but read the annotations from the
                // runtime bean class and the Method object. Either match sets status 500 and makes
                // beforeBodyWrite return the body unchanged.
                if(bean.getClass().getAnnotation(DirectResponse.class)!=null){
                    response.setStatusCode(HttpStatus.INTERNAL_SERVER_ERROR);
                    return true;
                }
                if(method.getAnnotation(DirectResponse.class)!=null){
                    response.setStatusCode(HttpStatus.INTERNAL_SERVER_ERROR);
                    return true;
                }
        // Only a mapped controller method with neither marker reaches here, so its response gets
        // wrapped.
        return false;
    }


}
