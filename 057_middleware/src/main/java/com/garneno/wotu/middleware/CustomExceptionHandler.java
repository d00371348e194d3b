/*
 * Turns exceptions thrown from Spring MVC controllers into failure RestResponse bodies, with one
 * handler for each exception family. Each handler builds an extension map with getExtMessage,
 * which holds the request method, the URL, the top stack frame, the exception class, the body for
 * non-GET requests and the full message chain. The handler pairs that map with a CustomException
 * tagged DATA_ERROR or SYSTEM_ERROR. SQL failures go through processSqlException, which adds a
 * description from OracleErrorCodeMap when the vendor error code matches a key there. Spring picks
 * the most specific matching handler, so the Exception.class handler gets only what no other
 * handler claims.
 */
package com.garneno.wotu.middleware;

import com.garneno.wotu.Conv;
import com.garneno.wotu.middleware.enums.CustomExceptionType;
import com.garneno.wotu.middleware.exception.CustomException;
import com.garneno.wotu.middleware.vo.RestResponse;
import com.garneno.wotu.util.extension.ExceptionUtil;
import com.garneno.wotu.util.extension.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.validation.ConstraintViolationException;

import org.hibernate.JDBCException;
import org.springframework.core.annotation.Order;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.InvalidDataAccessResourceUsageException;
import org.springframework.dao.QueryTimeoutException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.UncategorizedSQLException;
import org.springframework.orm.jpa.JpaSystemException;
import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Order(Integer.MIN_VALUE) gives this advice the highest precedence, so for the same exception
 * type its handlers win over advice with a lower precedence.
 */
@RestControllerAdvice
@Order(Integer.MIN_VALUE)
public class CustomExceptionHandler {
    /**
     * oracle错误代码前缀
     */
    private final String ORACLE_ERROR_PREFIX = "ORA-";

    /**
     * 处理自定义异常
     *
     * @param e 自定义异常
     * @return
     */
    @ExceptionHandler(value = CustomException.class)
    public RestResponse customException(HttpServletRequest request, CustomException e) {
        if(e.getErrCode()==CustomExceptionType.SYSTEM_ERROR.getErrCode()){

        }
        // The caught CustomException goes to RestResponse.fail as it is, so its own error code and
        // message reach the response. The other handlers wrap the failure in a new
        // CustomException.
        Map extMessage = getExtMessage(request, e);
        return RestResponse.fail(e, extMessage);
    }

    /**
     * 处理无效的请求数据
     *
     * @param e 请求验证异常
     * @return
     */
    @ExceptionHandler(value = MethodArgumentNotValidException.class)
    public RestResponse handleBindException(HttpServletRequest request, MethodArgumentNotValidException e) {
        Map extMessage = getExtMessage(request, e);
        // A field error is preferred, and the global error is used only when there is no field
        // error.
        FieldError fieldError = e.getBindingResult().getFieldError();
        ObjectError globalError = e.getBindingResult().getGlobalError();
        // For object user, field name and default message "must not be blank", this gives 变量[user]
        // 字段[name] must not be blank.
        String msg= fieldError != null ? MessageFormat.format("变量[{0}] 字段[{1}] {2}", fieldError.getObjectName(),fieldError.getField(),fieldError.getDefaultMessage())
                : MessageFormat.format("变量[{0}] {1}", globalError.getObjectName(), globalError.getDefaultMessage());
        return RestResponse.fail(new CustomException(CustomExceptionType.DATA_ERROR, msg), extMessage);
    }

    /**
     * 处理[基本请求数据]无效的请求数据
     *
     * @param e 请求验证异常
     * @return
     */
    @ExceptionHandler(value = BindException.class)
    public RestResponse handleBindException(HttpServletRequest request, BindException e) {
        Map extMessage = getExtMessage(request, e);
        // The same preference applies here, field error first and then global error. The object
        // name and default message are joined with no separator, so user and "must not be null"
        // become "usermust not be null".
        ObjectError fieldError = e.getBindingResult().getFieldError() != null ? e.getBindingResult().getFieldError() : e.getBindingResult().getGlobalError();
        return RestResponse.fail(new CustomException(CustomExceptionType.DATA_ERROR, fieldError.getObjectName()+fieldError.getDefaultMessage()), extMessage);
    }

    /**
     * 处理SqlException
     *
     * @param e SqlException
     * @return
     */
    @ExceptionHandler(value = SQLException.class)
    public RestResponse sqlException(HttpServletRequest request, SQLException e) {
        Map extMessage = getExtMessage(request, e);
        // A positive vendor error code may add a bracketed description to the driver message (see
        // processSqlException).
        String message = processSqlException(extMessage, e);
        return RestResponse.fail(new CustomException(CustomExceptionType.DATA_ERROR, message), extMessage);
    }
    /**
     * 处理SqlException
     *
     * @param e SqlException
     * @return
     */
    @ExceptionHandler(value = SQLTimeoutException.class)
    public RestResponse sqlTimeoutException(HttpServletRequest request, SQLTimeoutException e) {
        // SQLTimeoutException is a subclass of SQLException, so Spring routes it here as the
        // closer match. The response is built the same way as in the SQLException handler.
        Map extMessage = getExtMessage(request, e);
        String message = processSqlException(extMessage, e);
        return RestResponse.fail(new CustomException(CustomExceptionType.DATA_ERROR, message), extMessage);
    }
    /**
     * 处理JpaSystemException sql异常
     *
     * @param e
     * @return
     */
    @ExceptionHandler(value = {JpaSystemException.class,
                               DataIntegrityViolationException.class,
                               InvalidDataAccessResourceUsageException.class,
                               BadSqlGrammarException.class,
                                ConstraintViolationException.class,
                                UncategorizedSQLException.class,
                                QueryTimeoutException.class,
                               })
    public RestResponse sqlException(HttpServletRequest request, Exception e) {
      // These Spring and JPA exceptions may carry the driver's SQLException as their cause, and
      // getSqlStandardResponse unwraps it.
      return   getSqlStandardResponse(request, e);
    }

    /**
     * 获取Sql标准返回值
     * @param e
     * @return
     */
    private RestResponse getSqlStandardResponse(HttpServletRequest request, Exception e) {
        Map extMessage = getExtMessage(request, e);
        String message = "";
        // Only the direct cause is checked, one level deep. A Hibernate JDBCException gives up its
        // SQLException, and a SQLException cause is used as it is. Anything else falls back to the
        // wrapper's own message, which gets no Oracle description.
        if (e.getCause() != null && e.getCause() instanceof JDBCException) {
            JDBCException ex = (JDBCException) e.getCause();
            SQLException sqlException = ex.getSQLException();
            message = processSqlException(extMessage, sqlException);
        }else if (e.getCause() != null && e.getCause() instanceof SQLException) {
            SQLException sqlException = (SQLException)e.getCause();
            message = processSqlException(extMessage, sqlException);
        } else {
            message = e.getMessage();
        }
        return RestResponse.fail(new CustomException(CustomExceptionType.DATA_ERROR, message), extMessage);
    }

    /**
     * 处理所有IllegalArgumentException异常
     * @param request
     * @param e 参数错误
     * @return
     */
    @ExceptionHandler(value = IllegalArgumentException.class)
    public RestResponse handleIllegalArgumentException(HttpServletRequest request, IllegalArgumentException e){
        // getMessage() is null when the exception was built without a message, and that null is
        // passed on unchanged.
        String msg = e.getMessage();
        Map extMessage = getExtMessage(request, e);
        return RestResponse.fail(new CustomException(CustomExceptionType.DATA_ERROR,msg), extMessage);
    }


    /**
     * 处理所有不可知的异常
     *
     * @param e 异常
     * @return
     */
    @ExceptionHandler(value = Exception.class)
    public RestResponse handlerException(HttpServletRequest request, Exception e) {
        // Uses the whole message chain from ExceptionUtil rather than only the top message. It is
        // tagged SYSTEM_ERROR instead of DATA_ERROR.
        String msg = ExceptionUtil.getAllExceptionMessage(e);
        Map extMessage = getExtMessage(request, e);
        return RestResponse.fail(new CustomException(CustomExceptionType.SYSTEM_ERROR,msg), extMessage);
    }

    // TODO 如果是oracle，尝试进行全匹配或者指定前缀加多个必要字段匹配（如和某个json进行匹配）
    private String processSqlException(Map extMessage, SQLException e) {
        String message;
        // The driver message is the result unless a matching description is found below.
        message = e.getMessage();
        int oracleErrorNum = 0;
        oracleErrorNum = e.getErrorCode();

        // The JDBC vendor code defaults to 0 when a driver sets none, so only positive codes are
        // looked up. A code with no entry in the map leaves the message unchanged.
        if (oracleErrorNum > 0) {
            // The code is padded by padLeft to width 5 with '0' and prefixed with ORA-, so that it
            // can match five-digit keys such as ORA-00001 in OracleErrorCodeMap.
            String errNum = Strings.padLeft(Conv.asString(oracleErrorNum), 5, '0');
            String oracleStrErr = ORACLE_ERROR_PREFIX + errNum;
            if (OracleErrorCodeMap.oracleMap.containsKey(oracleStrErr)) {
                // A matched description is appended in brackets, so message X becomes
                // X[description].
                message = MessageFormat.format("{0}[{1}]", message, OracleErrorCodeMap.oracleMap.get(oracleStrErr));
            }
        }
        return message;
    }

    /**
     * 获取扩展信息
     *
     * @param request
     * @param e
     * @return
     */
    private Map getExtMessage(HttpServletRequest request, Exception e) {
        // LinkedHashMap keeps these entries in insertion order when they are iterated.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("Method", request.getMethod());
        map.put("Url", getUrl(request));
        // The line, method and file come from the top frame of the exception itself, not of its
        // cause. For a wrapper exception they point to where the wrapper was created.
        map.put("ErrorLineId", getExceptionLineId(e));
        map.put("ErrorMethod", getExceptionMethodName(e));
        map.put("ErrorFileName", getExceptionFileName(e));
        map.put("ExceptionClass", e.getClass().getSimpleName());
        // The body is read for every method except GET. A request with no body gives an empty
        // string.
        if (!"GET".equals(request.getMethod())) {
            map.put("RequestBody", getRequestBody(request));
        }
        RequestMethod get = RequestMethod.GET;
        // For the catch-all handler this repeats the text already used as the CustomException
        // message.
        map.put("DetailMsg", ExceptionUtil.getAllExceptionMessage(e));
        return map;
    }

    /**
     * 获取请求Body
     *
     * @param request
     * @return
     */
    private String getRequestBody(HttpServletRequest request) {
        try {
            ServletInputStream inputStream = request.getInputStream();
            // The body is always decoded as UTF-8, whatever charset the request declares.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so a multi-line body is stored as a single line.
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            // When reading fails, the stack trace goes to standard error and null is stored under
            // RequestBody.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0 when the exception has no stack frames.
     */
    private int getExceptionLineId(Exception ex) {
        StackTraceElement lastTrace = getLastTrace(ex);
        if (lastTrace != null) {
            return lastTrace.getLineNumber();
        }
        return 0;
    }

    private String getExceptionMethodName(Exception ex) {
        StackTraceElement lastTrace = getLastTrace(ex);
        if (lastTrace != null) {
            return Conv.asString(lastTrace.getMethodName());
        }
        return "";
    }

    private String getExceptionFileName(Exception ex) {
        StackTraceElement lastTrace = getLastTrace(ex);
        if (lastTrace != null) {
            // getFileName can return null when the frame has no source information. The value goes
            // through Conv.asString.
            return Conv.asString(lastTrace.getFileName());
        }
        return "";
    }

    private StackTraceElement getLastTrace(Exception ex) {
        if (ex == null || ex.getStackTrace() == null  || ex.getStackTrace().length <= 0) {
            return null;
        }

        // Element 0 is the innermost frame, where the exception's stack trace was filled in.
        return ex.getStackTrace()[0];
    }

    /**
     * 获取请求URL
     *
     * @param request
     * @return
     */
    private String getUrl(HttpServletRequest request) {
        StringBuilder sb = new StringBuilder();
        // Host is taken from the header, so it includes a port only if the client sent one. A
        // missing header is appended as the text "null".
        sb.append(request.getScheme()).append("://").append(request.getHeader("Host")).append(request.getRequestURI());

        // The query string is added only when present, so a URL without one has no trailing '?'.
        if (request.getQueryString() != null) {
            sb.append("?").append(request.getQueryString());
        }
        return sb.toString();
    }
}
