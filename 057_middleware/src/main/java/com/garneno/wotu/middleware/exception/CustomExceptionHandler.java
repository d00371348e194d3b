/*
 * Turns exceptions thrown while a servlet request is handled into failed RestResponse bodies. Each
 * handler follows the same steps. It builds a RestResponseError describing the request and the top
 * stack frame through getErrorMessage, and sets the HTTP status and marker headers through
 * processHttpResonse. It then derives a user-facing message, wraps it in a CustomException of
 * DATA_ERROR or SYSTEM_ERROR, and logs the JSON of the response at warn or error. Spring chooses
 * the handler declared for the closest matching exception type, and the Exception handler catches
 * whatever nothing else matches. For SQL errors, the vendor error code can be translated through
 * OracleErrorCodeMap when a matching key exists.
 */
package com.garneno.wotu.middleware.exception;

import com.garneno.wotu.Conv;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.middleware.enums.CustomExceptionType;
import com.garneno.wotu.middleware.vo.RestResponse;
import com.garneno.wotu.middleware.vo.RestResponseError;
import com.garneno.wotu.mvc.HttpUtils;
import com.garneno.wotu.util.extension.ExceptionUtil;
import com.garneno.wotu.util.extension.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.text.MessageFormat;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.ConstraintViolation;

import org.hibernate.JDBCException;
import org.hibernate.StaleObjectStateException;
import org.hibernate.exception.ConstraintViolationException;
import org.hibernate.exception.SQLGrammarException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.dao.InvalidDataAccessResourceUsageException;
import org.springframework.dao.QueryTimeoutException;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.UncategorizedSQLException;
import org.springframework.orm.ObjectOptimisticLockingFailureException;
import org.springframework.orm.jpa.JpaSystemException;
import org.springframework.transaction.TransactionSystemException;
import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 统一异常处理
 */
@RestControllerAdvice
@Order(Ordered.HIGHEST_PRECEDENCE + 10)
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
public class CustomExceptionHandler {
  /**
   * LOGGER
   */
  private static final Logger log = LoggerFactory.getLogger(CustomExceptionHandler.class);
  /**
   * Combined with the error code padded to five digits to form the lookup key for
   * OracleErrorCodeMap, so code 1 becomes "ORA-00001".
   */
  private static final String ORACLE_ERROR_PREFIX = "ORA-";

  /**
   * 自定义异常
   *
   * @param ex      异常信息
   */
  @ExceptionHandler(CustomException.class)
  public RestResponse<Object> customException(HttpServletRequest request, CustomException ex) {
	  // getErrorMessage also reads the request body for any method other than GET.
	  RestResponseError errorMessage = getErrorMessage(request, ex);
	  // Only DATA_ERROR is reported as 400; every other type, including a null type, falls to 500.
	  if (ex.getCustomExceptionType() == CustomExceptionType.DATA_ERROR){
		  processHttpResonse(HttpStatus.BAD_REQUEST);
	  }else{
		  processHttpResonse(HttpStatus.INTERNAL_SERVER_ERROR);
	  }
	  // The original exception is passed on here, whereas the other handlers wrap their message in
	  // a new CustomException.
	  RestResponse<Object> response = RestResponse.fail(ex, errorMessage);
	  log.error(YvanUtil.toJson(response), ex);
	  return response;
  }

  /**
   * Validation failure of a handler method argument: answered with 400 and the joined field error
   * messages, and logged at warn rather than error.
   */
  @ExceptionHandler(MethodArgumentNotValidException.class)
  public RestResponse<Object> handleBindException(HttpServletRequest request, MethodArgumentNotValidException ex) {
    processHttpResonse(HttpStatus.BAD_REQUEST);
    RestResponse<Object> response = getBindExceptionResponse(request, ex.getBindingResult(), ex);
    log.warn(YvanUtil.toJson(response), ex);
    return response;
  }

  /**
   * Same path as the handler above, for binding failures reported as BindException.
   */
  @ExceptionHandler(BindException.class)
  public RestResponse<Object> handleBindException(HttpServletRequest request, BindException ex) {
    processHttpResonse(HttpStatus.BAD_REQUEST);
    RestResponse<Object> response = getBindExceptionResponse(request,ex.getBindingResult(),ex);
    log.warn(YvanUtil.toJson(response), ex);
    return response;
  }

  /**
   * Plain SQLException: the message may be prefixed with translated vendor text, and the status is
   * 500 even though the type is DATA_ERROR.
   */
  @ExceptionHandler(SQLException.class)
  public RestResponse<Object> sqlException(HttpServletRequest request, SQLException ex) {
    RestResponseError errorMessage = getErrorMessage(request,ex);
    String message = processSqlException(ex);
    processHttpResonse(HttpStatus.INTERNAL_SERVER_ERROR);
    RestResponse response =  RestResponse.fail(new CustomException(CustomExceptionType.DATA_ERROR, message),errorMessage);
    log.error(YvanUtil.toJson(response), ex);
    return response;
  }

  /**
   * SQLTimeoutException is a subclass of SQLException, so this closer handler is chosen for it;
   * its result is built the same way.
   */
  @ExceptionHandler(SQLTimeoutException.class)
  public RestResponse<Object> sqlTimeoutException(HttpServletRequest request, SQLTimeoutException ex) {
    RestResponseError errorMessage = getErrorMessage(request,ex);
    String message = processSqlException(ex);
    processHttpResonse(HttpStatus.INTERNAL_SERVER_ERROR);
    RestResponse response =  RestResponse.fail(new CustomException(CustomExceptionType.DATA_ERROR, message),errorMessage);
    log.error(YvanUtil.toJson(response), ex);
    return response;
  }

  /**
   * Spring, JPA and Hibernate data-access exceptions, whose driver error is usually their cause;
   * getSqlStandardResponse unwraps it. BatchUpdateException is also a SQLException but is listed
   * here, so it takes this path.
   */
  @ExceptionHandler({ JpaSystemException.class,DataIntegrityViolationException.class,InvalidDataAccessResourceUsageException.class
		  ,BadSqlGrammarException.class,UncategorizedSQLException.class,SQLGrammarException.class,QueryTimeoutException.class
		  ,BatchUpdateException.class,ConstraintViolationException.class})
  public RestResponse<Object> sqlException(HttpServletRequest request, Exception ex) {
    processHttpResonse(HttpStatus.INTERNAL_SERVER_ERROR);
    RestResponse<Object> response = getSqlStandardResponse(request,ex);
    // Integrity violations are logged at warn; every other exception in the list is logged at
    // error.
    if( ex instanceof DataIntegrityViolationException ){
      log.warn(YvanUtil.toJson(response), ex);
    }else{
      log.error(YvanUtil.toJson(response), ex);
    }
    return response;
  }

  /**
   * Every handler calls this once. It works on the response obtained from HttpUtils, not on a
   * handler parameter. BAD_REQUEST, for example, sets wotu-httpcode to "400" and the status to
   * 400.
   */
  private void processHttpResonse(HttpStatus httpStatus){
	  HttpServletResponse httpServletResponse = HttpUtils.currentResponse();
	  httpServletResponse.setHeader("iswotu","1");
	  httpServletResponse.setHeader("wotu-httpcode",Conv.asString(httpStatus.value()));
	  httpServletResponse.setHeader("wotu-success","false");
	  httpServletResponse.setStatus(httpStatus.value());
  }

  /**
   * 事务异常及 javax.validation.ConstraintViolationException 处理,
   * 若异常链中存在校验异常则返回校验信息
   */
  @ExceptionHandler({TransactionSystemException.class,javax.validation.ConstraintViolationException.class})
  public RestResponse<Object> transactionSystemException(HttpServletRequest request, Exception ex) {
    // The error details are collected before the cause chain is searched.
    RestResponseError errorMessage = getErrorMessage(request,ex);
    javax.validation.ConstraintViolationException  violationException = null;

    // The exception itself may be the validation exception; a validation exception found in the
    // cause chain below replaces it.
    if( ex instanceof javax.validation.ConstraintViolationException ){
      violationException = (javax.validation.ConstraintViolationException) ex;
    }
    Throwable iterorThrowable = null;
    iterorThrowable = ex.getCause();
    // Walks the whole cause chain and keeps the first validation exception it meets.
    while(iterorThrowable  !=null){
      if( iterorThrowable instanceof javax.validation.ConstraintViolationException){
        violationException = (javax.validation.ConstraintViolationException)iterorThrowable;
        break;
      }
      iterorThrowable = iterorThrowable.getCause();
    }
    processHttpResonse(HttpStatus.INTERNAL_SERVER_ERROR);
    RestResponse<Object> response = null;
    if( null != violationException){
      Set<ConstraintViolation<?>> constraintViolations = violationException.getConstraintViolations();
      // Messages are joined with the platform line separator, so two violations give two lines, in
      // the Set's iteration order.
      String lineSeparator = System.getProperty("line.separator", "\n");
      // Formatting with "{0}" turns a null violation message into the text "null".
      String errors = constraintViolations.stream().map(c -> MessageFormat.format("{0}",c.getMessage())).collect(Collectors.joining(lineSeparator));
      response =  RestResponse.fail(new CustomException(CustomExceptionType.DATA_ERROR, errors),errorMessage);
      log.warn(YvanUtil.toJson(response),ex);
    }else{
      // No validation exception in the chain: the full message chain is returned and the event is
      // logged at error.
      response =  RestResponse.fail(new CustomException(CustomExceptionType.DATA_ERROR, ExceptionUtil.getAllExceptionMessage(ex)),errorMessage);
      log.error(YvanUtil.toJson(response), ex);
    }
    return response;
  }

  @ExceptionHandler(IllegalArgumentException.class)
  public RestResponse<Object> handleIllegalArgumentException(HttpServletRequest request, IllegalArgumentException ex) {
    // The message may be null and is passed on unchanged.
    String msg = ex.getMessage();
    RestResponseError errorMessage = getErrorMessage(request,ex);
    processHttpResonse(HttpStatus.INTERNAL_SERVER_ERROR);
    RestResponse response = RestResponse.fail(new CustomException(CustomExceptionType.DATA_ERROR, msg),errorMessage);
    log.error(YvanUtil.toJson(response), ex);
    return response;
  }

  @ExceptionHandler(ObjectOptimisticLockingFailureException.class)
  public RestResponse<Object> handleLockingFailureException(HttpServletRequest request, ObjectOptimisticLockingFailureException ex) {
    // Names the entity class and identifier of the version conflict; a null identifier goes
    // through Conv.asString.
    String msg = MessageFormat.format("对象[{0}]主键[{1}]数据被修改,请刷新页面或检查请求数据!", ex.getPersistentClassName(), Conv.asString(ex.getIdentifier()));
    RestResponseError errorMessage = getErrorMessage(request, ex);
    processHttpResonse(HttpStatus.INTERNAL_SERVER_ERROR);
    RestResponse response =  RestResponse.fail(new CustomException(CustomExceptionType.DATA_ERROR, msg),errorMessage);
    log.warn(YvanUtil.toJson(response), ex);
    return response;
  }

  @ExceptionHandler(StaleObjectStateException.class)
  public RestResponse<Object> handleStaleObjectStateException(HttpServletRequest request, StaleObjectStateException ex) {
    // Same notice as the optimistic-locking handler, using Hibernate's entity name.
    String msg = MessageFormat.format("对象[{0}]主键[{1}]数据被修改,请刷新页面或检查请求数据!", ex.getEntityName(), Conv.asString(ex.getIdentifier()));
    RestResponseError errorMessage = getErrorMessage(request,ex);
    processHttpResonse(HttpStatus.INTERNAL_SERVER_ERROR);
    RestResponse response =  RestResponse.fail(new CustomException(CustomExceptionType.DATA_ERROR, msg),errorMessage);
    log.warn(YvanUtil.toJson(response), ex);
    return response;
  }

  @ExceptionHandler(EmptyResultDataAccessException.class)
  public RestResponse<Object> handleLockingFailureException(HttpServletRequest request, EmptyResultDataAccessException ex) {
    // The fixed deleted-data notice is appended in brackets after the exception's own message.
    String msg = MessageFormat.format("{0}[{1}] ", ex.getMessage(), "数据已删除,请检查数据!");
    RestResponseError errorMessage = getErrorMessage(request,ex);
    processHttpResonse(HttpStatus.INTERNAL_SERVER_ERROR);
    RestResponse response =  RestResponse.fail(new CustomException(CustomExceptionType.DATA_ERROR, msg),errorMessage);
    log.error(YvanUtil.toJson(response), ex);
    return response;
  }

  @ExceptionHandler(Exception.class)
  public RestResponse<Object> handlerException(HttpServletRequest request, Exception ex) {
    // The only handler that labels its result SYSTEM_ERROR; customException keeps whatever type it
    // was given.
    String msg = exceptionMessageConvert(ex);
    RestResponseError errorMessage = getErrorMessage(request,ex);
    processHttpResonse(HttpStatus.INTERNAL_SERVER_ERROR);
    RestResponse response =  RestResponse.fail(new CustomException(CustomExceptionType.SYSTEM_ERROR, msg),errorMessage);
    log.error(YvanUtil.toJson(response), ex);
    return response;
  }


    /**
     * Looks only at the direct cause. A Hibernate JDBCException yields its wrapped SQLException,
     * and a SQLException cause is used as is. Anything else gets the generic conversion, even when
     * the handled exception is itself a BatchUpdateException, whose own error code is then not
     * examined.
     */
    private RestResponse<Object> getSqlStandardResponse(HttpServletRequest request,Exception ex) {
        RestResponseError errorMessage = getErrorMessage(request,ex);
        String message = "";
        if ( ex.getCause() instanceof JDBCException) {
          JDBCException jdbcException = (JDBCException)ex.getCause();
          SQLException sqlException = jdbcException.getSQLException();
          message = processSqlException(sqlException);
        }else if (ex.getCause() instanceof SQLException || ex.getCause() instanceof BatchUpdateException) {
		  SQLException sqlException = (SQLException)ex.getCause();
		  message = processSqlException(sqlException);
	  }else{
          message = exceptionMessageConvert(ex);
        }
        return RestResponse.fail(new CustomException(CustomExceptionType.DATA_ERROR, message),errorMessage);
    }

    /**
     * The starting message comes from exceptionMessageConvert. Zero or negative error codes leave
     * it unchanged. Positive codes are padded and looked up: code 1 gives key "ORA-00001", and
     * when that key is mapped the result is "mapped text[original message]". Codes from any driver
     * are looked up this way.
     */
    private String processSqlException(SQLException ex){
      String message = exceptionMessageConvert(ex);
      int oracleErrorNum = 0;

      oracleErrorNum = ex.getErrorCode();
      if( oracleErrorNum >  0 ){
        String errNum = Strings.padLeft(Conv.asString( oracleErrorNum ), 5, '0' );
        String oracleStrErr = ORACLE_ERROR_PREFIX + errNum;
        if( OracleErrorCodeMap.oracleMap.containsKey( oracleStrErr ) ){
          message = MessageFormat.format("{0}[{1}]",OracleErrorCodeMap.oracleMap.get(oracleStrErr),message);
        }
      }
      return message;
    }

  /**
   * Gathers the request method, URL, body, client and local addresses, the top stack frame, and
   * the full message chain of the exception.
   */
  private RestResponseError getErrorMessage(HttpServletRequest request,Exception ex) {
    RestResponseError restResponseError = new RestResponseError();
    restResponseError.setRequestMethod(request.getMethod());
    restResponseError.setErrorMethod(getExceptionMethodName(ex));
    restResponseError.setErrorLineId(getExceptionLineId(ex));
    restResponseError.setUrl(getUrl(request));
    restResponseError.setErrorFileName(getExceptionFileName(ex));
    restResponseError.setExceptionClass(ex.getClass().getName());
    // The body is read from the stream's current position, so anything earlier processing already
    // consumed is not included.
    if( !"GET".equals(request.getMethod())){
      restResponseError.setRequestBody(getRequestBody(request));
    }

    restResponseError.setDetailMsg(ExceptionUtil.getAllExceptionMessage(ex));
    restResponseError.setRequestIp(request.getRemoteAddr());
    restResponseError.setLocalIp(request.getLocalAddr());
    StringWriter sw = new StringWriter();
    // No trace is recorded when the exception or its direct cause is a CustomException; a
    // CustomException deeper in the chain still gets a full trace.
    if( ex instanceof CustomException ){ //自定义的异常,不需要打印trace
      restResponseError.setTrace("");
    }else if( ex.getCause() instanceof CustomException ){ //由自定义的异常引起
      restResponseError.setTrace("");
    }else{ //其他异常打印Trace
      // Closing the PrintWriter also closes the StringWriter, which has no effect on its buffered
      // text.
      try (PrintWriter pw = new PrintWriter(sw)) {
        ex.printStackTrace(pw);
        restResponseError.setTrace(sw.toString());
      }
    }
    return restResponseError;

  }

  /**
   * Decodes the body as UTF-8 and joins the lines without separators, so a multi-line JSON body
   * comes back on one line. After an IOException the stack trace is printed and null is returned.
   */
  private String getRequestBody(HttpServletRequest request){
    try {
      ServletInputStream inputStream = null;
	  inputStream = request.getInputStream();

      BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
      //StringBuilder构造空字符串
      StringBuilder sb = new StringBuilder();
      String line;
      while ((line=reader.readLine()) != null) {
        //追加
        sb.append(line);
      }
      return sb.toString();

    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }


  /**
   * Returns 0 when the exception has no stack frames.
   */
  private int getExceptionLineId(Exception ex) {
    StackTraceElement lastTrace = getLastTrace(ex);
    if( lastTrace != null ){
      return lastTrace.getLineNumber();
    }
    return 0;
  }

  private String getExceptionMethodName(Exception ex) {
    StackTraceElement lastTrace = getLastTrace( ex );
    if( lastTrace != null  ){
      return Conv.asString(lastTrace.getMethodName());
    }
    return "";
  }

  private String getExceptionFileName(Exception ex) {
    StackTraceElement lastTrace = getLastTrace( ex );
    if(lastTrace  != null){
      return Conv.asString(lastTrace.getFileName());
    }

    return "";
  }

  /**
   * Index 0 is the frame where the exception was created, the top of the stack; each of the three
   * callers looks it up separately.
   */
  private StackTraceElement getLastTrace(Exception ex)  {
    if( ex != null && ex.getStackTrace() != null && ex.getStackTrace().length >0  ) {
      return ex.getStackTrace()[0];
    }else{
      return null;
    }
  }

  private String getUrl(HttpServletRequest req) {

    StringBuilder sb = new StringBuilder();
    sb.append(req.getScheme()).append("://").append(req.getHeader("Host")).append(req.getRequestURI());
    if (req.getQueryString() != null) {
      sb.append("?").append( req.getQueryString());
    }
    return sb.toString();
  }

  private RestResponse<Object> getBindExceptionResponse(HttpServletRequest request,BindingResult bindingResult,Exception ex){
    RestResponseError errorMessage = getErrorMessage(request,ex);
    String lineSeparator = System.getProperty("line.separator", "\n");
    // Only field errors are included, so a binding result holding only object-level errors yields
    // an empty message.
    String errors = bindingResult.getFieldErrors().stream().map(c -> MessageFormat.format("{0}",c.getDefaultMessage())).collect(Collectors.joining(lineSeparator));
    return RestResponse.fail(new CustomException(CustomExceptionType.DATA_ERROR, errors),errorMessage);
  }

  /**
   * Falls back to the full message chain when the message is blank, then prefixes an explanation
   * for two known texts. Finally, when the direct cause is a CustomException, its errMsg replaces
   * everything, including any prefix added above.
   */
  private String exceptionMessageConvert(Exception ex) {
    String newMsg = ex.getMessage();
    if( Strings.isNullOrWhiteSpace(newMsg)){
      newMsg = ExceptionUtil.getAllExceptionMessage(ex);
    }
    // Example: "Clock moved backwards..." becomes the clock-rollback notice with the original text
    // in brackets.
    if( newMsg.contains("Clock moved backwards")){
      newMsg = MessageFormat.format("服务器系统时间倒退,雪花算法生产ID失败,请重启应用后重试[{0}]",newMsg);
    }
    if( newMsg.contains("transaction timeout expired")){
      newMsg = MessageFormat.format("事务超时时间已到,请重试或优化应用逻辑或增加超时时间[{0}]",newMsg);
    }
    // Only the direct cause is checked; a CustomException further down the chain does not replace
    // the message.
    if( ex.getCause() instanceof CustomException ){
      CustomException customException = ((CustomException)ex.getCause());
      newMsg = customException.getErrMsg();
    }
    return newMsg;
  }
}
