/*
 * Tests CustomExceptionHandler both over HTTP and by calling its methods directly. A request
 * missing its key parameter comes back as a failed RestResponse with code 500, with the exception
 * class and URL in its error and with wotu-httpcode and wotu-success headers. The direct calls
 * need request attributes in RequestContextHolder, because the handler sets the HTTP status on the
 * response held there and not on one passed in.
 */
package com.garneno.wotu.middleware.exception;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.middleware.enums.CustomExceptionType;
import com.garneno.wotu.middleware.vo.RestResponse;
import com.garneno.wotu.middleware.vo.RestResponseError;

import java.sql.SQLException;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

class CustomExceptionHandlerTest extends ApplicationTest {
    @Autowired
    TestRestTemplate rest;
    @Autowired
    CustomExceptionHandler handler;

    @Test
    void exceptionsBecomeFailedRestResponses() {
        ResponseEntity<String> missing = rest.getForEntity("/cachetest/get", String.class);
        assertThat(missing.getHeaders().getFirst("wotu-httpcode")).isEqualTo("500");
        assertThat(missing.getHeaders().getFirst("wotu-success")).isEqualTo("false");
        Map<String, Object> body = YvanUtil.jsonToMap(missing.getBody());
        assertThat(body.get("success")).isEqualTo(false);
        assertThat(body.get("code")).isEqualTo(500);
        Map<?, ?> error = (Map<?, ?>) body.get("error");
        assertThat(error.get("exceptionClass")).isEqualTo("org.springframework.web.bind.MissingServletRequestParameterException");
        assertThat((String) error.get("url")).endsWith("/cachetest/get");

        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/orders");
        request.setContent("{\"id\":1}".getBytes());
        MockHttpServletResponse response = new MockHttpServletResponse();
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request, response));
        try {
            RestResponse<Object> data = handler.customException(request, new CustomException(CustomExceptionType.DATA_ERROR, "bad order"));
            assertThat(response.getStatus()).isEqualTo(400);
            assertThat(data.getCode()).isEqualTo(400);
            assertThat(data.getMsg()).isEqualTo("bad order");
            RestResponseError detail = (RestResponseError) data.getError();
            // The handler reads the body back from the request, so the JSON set as content above
            // appears as requestBody.
            assertThat(detail.getRequestBody()).isEqualTo("{\"id\":1}");
            // A CustomException yields an empty trace.
            assertThat(detail.getTrace()).isEmpty();

            RestResponse<Object> sql = handler.sqlException(new MockHttpServletRequest("GET", "/orders"), new SQLException("dup key", "23000", 1));
            // The status still lands on the response in the holder even though a different request
            // is passed, and SQL errors give 500.
            assertThat(response.getStatus()).isEqualTo(500);
            // Vendor code 1 is looked up as ORA-00001, and the SQL message is appended in
            // brackets: the map's text followed by "[dup key]".
            assertThat(sql.getMsg()).isEqualTo(OracleErrorCodeMap.oracleMap.get("ORA-00001") + "[dup key]");
        } finally {
            // Resetting in finally keeps a failed check from leaving the mock request bound to
            // this thread.
            RequestContextHolder.resetRequestAttributes();
        }
    }
}
