/*
 * Holds the settings of a Kafka logging plugin as a Gson-mapped bean: each field carries the
 * snake_case JSON key it is read from and written to, and plain getters and setters expose it. The
 * first group of fields covers the broker list, topic, timeouts, async buffering and producer
 * request limits and retries. The second group is strings that tag the log with application,
 * member, route and API identity. equals, hashCode and toString all walk the same full set of
 * fields, so two configs are equal only when every field matches, and equal configs hash alike.
 */
package com.garneno.wotu.devops.kong.model.admin.plugin;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KafkaLogConfig {

  /**
   * Broker addresses as a JSON array; if the key is absent this stays null, and equals treats null
   * as different from an empty list.
   */
  @SerializedName("bootstrap_servers")
  private List<String> bootstrapServers;

  @SerializedName("topic")
  private String topic;

  /**
   * Primitive int: a missing JSON key leaves it at 0, and under Gson's default settings it is
   * still written out, so an unset value is sent as 0 rather than omitted.
   */
  @SerializedName("timeout")
  private int timeout;

  /**
   * Primitive boolean, so an absent key reads as false and cannot be told apart from an explicit
   * false.
   */
  @SerializedName("producer_async")
  private boolean producerAsync;

  @SerializedName("producer_async_flush_timeout")
  private int producerAsyncFlushTimeout;

  @SerializedName("producer_async_buffering_limits_messages_in_memory")
  private int producerAsyncBufferingLimitsMessagesInMemory;

  @SerializedName("keepalive")
  private int keepalive;

  @SerializedName("ssl")
  private boolean ssl;

  @SerializedName("ssl_verify")
  private boolean ssl_verify;

  @SerializedName("producer_request_acks")
  private int producerRequestAcks;

  @SerializedName("producer_request_timeout")
  private int producerRequestTimeout;

  @SerializedName("producer_request_retries_backoff_timeout")
  private int producerRequestRetriesBackoffTimeout;

  @SerializedName("producer_request_limits_messages_per_request")
  private int producerRequestLimitsMessagesPerRequest;

  @SerializedName("producer_request_limits_bytes_per_request")
  private int producerRequestLimitsBytesPerRequest;

  @SerializedName("producer_request_retries_max_attempts")
  private int producerRequestRetriesMaxAttempts;


  /**
   * The identity fields from here down have package access rather than private, so classes in this
   * package can read and set them directly; unlike the primitives, a null here is left out of the
   * JSON under Gson's default settings.
   */
  @SerializedName("app_id")
  String appId;
  @SerializedName("app_name")
  String appName;
  @SerializedName("app_identifier")
  String appIdentifier;

  @SerializedName("member_id")
  String memberId;

  @SerializedName("route_id")
  String routeId;

  @SerializedName("api_id")
  String apiId;

  @SerializedName("api_owner")
  String apiOwner;

  /**
   * Returns the stored list itself, not a copy, so changes made through it alter this config and
   * its hash.
   */
  public List<String> getBootstrapServers() {
    return bootstrapServers;
  }

  public String getTopic() {
    return topic;
  }

  public int getTimeout() {
    return timeout;
  }

  public boolean isProducerAsync() {
    return producerAsync;
  }

  public int getProducerAsyncFlushTimeout() {
    return producerAsyncFlushTimeout;
  }

  public int getProducerAsyncBufferingLimitsMessagesInMemory() {
    return producerAsyncBufferingLimitsMessagesInMemory;
  }

  public int getKeepalive() {
    return keepalive;
  }

  public boolean isSsl() {
    return ssl;
  }

  public boolean isSsl_verify() {
    return ssl_verify;
  }

  public int getProducerRequestAcks() {
    return producerRequestAcks;
  }

  public int getProducerRequestTimeout() {
    return producerRequestTimeout;
  }

  public int getProducerRequestRetriesBackoffTimeout() {
    return producerRequestRetriesBackoffTimeout;
  }

  public int getProducerRequestLimitsMessagesPerRequest() {
    return producerRequestLimitsMessagesPerRequest;
  }

  public int getProducerRequestLimitsBytesPerRequest() {
    return producerRequestLimitsBytesPerRequest;
  }

  public int getProducerRequestRetriesMaxAttempts() {
    return producerRequestRetriesMaxAttempts;
  }

  public String getAppId() {
    return appId;
  }

  public String getAppName() {
    return appName;
  }

  public String getAppIdentifier() {
    return appIdentifier;
  }

  public String getMemberId() {
    return memberId;
  }

  public String getRouteId() {
    return routeId;
  }

  public String getApiId() {
    return apiId;
  }

  public String getApiOwner() {
    return apiOwner;
  }

  /**
   * Keeps the caller's list reference without copying, so later changes to that list show up here.
   */
  public void setBootstrapServers(List<String> bootstrapServers) {
    this.bootstrapServers = bootstrapServers;
  }

  public void setTopic(String topic) {
    this.topic = topic;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public void setProducerAsync(boolean producerAsync) {
    this.producerAsync = producerAsync;
  }

  public void setProducerAsyncFlushTimeout(int producerAsyncFlushTimeout) {
    this.producerAsyncFlushTimeout = producerAsyncFlushTimeout;
  }

  public void setProducerAsyncBufferingLimitsMessagesInMemory(
      int producerAsyncBufferingLimitsMessagesInMemory) {
    this.producerAsyncBufferingLimitsMessagesInMemory = producerAsyncBufferingLimitsMessagesInMemory;
  }

  public void setKeepalive(int keepalive) {
    this.keepalive = keepalive;
  }

  public void setSsl(boolean ssl) {
    this.ssl = ssl;
  }

  public void setSsl_verify(boolean ssl_verify) {
    this.ssl_verify = ssl_verify;
  }

  public void setProducerRequestAcks(int producerRequestAcks) {
    this.producerRequestAcks = producerRequestAcks;
  }

  public void setProducerRequestTimeout(int producerRequestTimeout) {
    this.producerRequestTimeout = producerRequestTimeout;
  }

  public void setProducerRequestRetriesBackoffTimeout(int producerRequestRetriesBackoffTimeout) {
    this.producerRequestRetriesBackoffTimeout = producerRequestRetriesBackoffTimeout;
  }

  public void setProducerRequestLimitsMessagesPerRequest(int producerRequestLimitsMessagesPerRequest) {
    this.producerRequestLimitsMessagesPerRequest = producerRequestLimitsMessagesPerRequest;
  }

  public void setProducerRequestLimitsBytesPerRequest(int producerRequestLimitsBytesPerRequest) {
    this.producerRequestLimitsBytesPerRequest = producerRequestLimitsBytesPerRequest;
  }

  public void setProducerRequestRetriesMaxAttempts(int producerRequestRetriesMaxAttempts) {
    this.producerRequestRetriesMaxAttempts = producerRequestRetriesMaxAttempts;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public void setAppIdentifier(String appIdentifier) {
    this.appIdentifier = appIdentifier;
  }

  public void setMemberId(String memberId) {
    this.memberId = memberId;
  }

  public void setRouteId(String routeId) {
    this.routeId = routeId;
  }

  public void setApiId(String apiId) {
    this.apiId = apiId;
  }

  public void setApiOwner(String apiOwner) {
    this.apiOwner = apiOwner;
  }

  /**
   * Checks identity, then type, then asks the other object's canEqual, so a subclass that narrows
   * canEqual is refused in both directions. The cheap primitive comparisons run before the object
   * fields, and the first mismatch returns false.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof KafkaLogConfig)) return false;
    final KafkaLogConfig other = (KafkaLogConfig) o;
    // Without this call, a base instance could report itself equal to a subclass instance that
    // would not report equal back, which would break symmetry.
    if (!other.canEqual((Object) this)) return false;
    if (this.getTimeout() != other.getTimeout()) return false;
    if (this.isProducerAsync() != other.isProducerAsync()) return false;
    if (this.getProducerAsyncFlushTimeout() != other.getProducerAsyncFlushTimeout()) return false;
    if (this.getProducerAsyncBufferingLimitsMessagesInMemory() != other.getProducerAsyncBufferingLimitsMessagesInMemory())
      return false;
    if (this.getKeepalive() != other.getKeepalive()) return false;
    if (this.isSsl() != other.isSsl()) return false;
    if (this.isSsl_verify() != other.isSsl_verify()) return false;
    if (this.getProducerRequestAcks() != other.getProducerRequestAcks()) return false;
    if (this.getProducerRequestTimeout() != other.getProducerRequestTimeout()) return false;
    if (this.getProducerRequestRetriesBackoffTimeout() != other.getProducerRequestRetriesBackoffTimeout())
      return false;
    if (this.getProducerRequestLimitsMessagesPerRequest() != other.getProducerRequestLimitsMessagesPerRequest())
      return false;
    if (this.getProducerRequestLimitsBytesPerRequest() != other.getProducerRequestLimitsBytesPerRequest())
      return false;
    if (this.getProducerRequestRetriesMaxAttempts() != other.getProducerRequestRetriesMaxAttempts())
      return false;
    // Object fields are compared null-safely: two nulls match, a null and a non-null do not, and
    // otherwise the value's own equals decides. For the list, that means the same elements in the
    // same order.
    final Object this$bootstrapServers = this.getBootstrapServers();
    final Object other$bootstrapServers = other.getBootstrapServers();
    if (this$bootstrapServers == null ? other$bootstrapServers != null : !this$bootstrapServers.equals(other$bootstrapServers))
      return false;
    final Object this$topic = this.getTopic();
    final Object other$topic = other.getTopic();
    if (this$topic == null ? other$topic != null : !this$topic.equals(other$topic)) return false;
    final Object this$appId = this.getAppId();
    final Object other$appId = other.getAppId();
    if (this$appId == null ? other$appId != null : !this$appId.equals(other$appId)) return false;
    final Object this$appName = this.getAppName();
    final Object other$appName = other.getAppName();
    if (this$appName == null ? other$appName != null : !this$appName.equals(other$appName))
      return false;
    final Object this$appIdentifier = this.getAppIdentifier();
    final Object other$appIdentifier = other.getAppIdentifier();
    if (this$appIdentifier == null ? other$appIdentifier != null : !this$appIdentifier.equals(other$appIdentifier))
      return false;
    final Object this$memberId = this.getMemberId();
    final Object other$memberId = other.getMemberId();
    if (this$memberId == null ? other$memberId != null : !this$memberId.equals(other$memberId))
      return false;
    final Object this$routeId = this.getRouteId();
    final Object other$routeId = other.getRouteId();
    if (this$routeId == null ? other$routeId != null : !this$routeId.equals(other$routeId))
      return false;
    final Object this$apiId = this.getApiId();
    final Object other$apiId = other.getApiId();
    if (this$apiId == null ? other$apiId != null : !this$apiId.equals(other$apiId)) return false;
    final Object this$apiOwner = this.getApiOwner();
    final Object other$apiOwner = other.getApiOwner();
    if (this$apiOwner == null ? other$apiOwner != null : !this$apiOwner.equals(other$apiOwner))
      return false;
    return true;
  }

  /**
   * Hook for equals: a subclass that adds state can override it to accept only its own type.
   */
  protected boolean canEqual(Object other) {
    return other instanceof KafkaLogConfig;
  }

  @Override
  public int hashCode() {
    // Folds every field that equals compares into one int by multiplying the running result by 59
    // and adding that field's part. Ints add as they are, booleans add 79 for true and 97 for
    // false, and null objects add 43. For example, with timeout 5 the result goes from 1 to 1*59+5
    // = 64, then a false producerAsync makes it 64*59+97 = 3873. Overflow wraps around as Java int
    // arithmetic does.
    final int PRIME = 59;
    int result = 1;
    result = result * PRIME + this.getTimeout();
    result = result * PRIME + (this.isProducerAsync() ? 79 : 97);
    result = result * PRIME + this.getProducerAsyncFlushTimeout();
    result = result * PRIME + this.getProducerAsyncBufferingLimitsMessagesInMemory();
    result = result * PRIME + this.getKeepalive();
    result = result * PRIME + (this.isSsl() ? 79 : 97);
    result = result * PRIME + (this.isSsl_verify() ? 79 : 97);
    result = result * PRIME + this.getProducerRequestAcks();
    result = result * PRIME + this.getProducerRequestTimeout();
    result = result * PRIME + this.getProducerRequestRetriesBackoffTimeout();
    result = result * PRIME + this.getProducerRequestLimitsMessagesPerRequest();
    result = result * PRIME + this.getProducerRequestLimitsBytesPerRequest();
    result = result * PRIME + this.getProducerRequestRetriesMaxAttempts();
    final Object $bootstrapServers = this.getBootstrapServers();
    // Uses the list's own hashCode, which depends on element order, in step with the
    // order-sensitive list comparison in equals.
    result = result * PRIME + ($bootstrapServers == null ? 43 : $bootstrapServers.hashCode());
    final Object $topic = this.getTopic();
    result = result * PRIME + ($topic == null ? 43 : $topic.hashCode());
    final Object $appId = this.getAppId();
    result = result * PRIME + ($appId == null ? 43 : $appId.hashCode());
    final Object $appName = this.getAppName();
    result = result * PRIME + ($appName == null ? 43 : $appName.hashCode());
    final Object $appIdentifier = this.getAppIdentifier();
    result = result * PRIME + ($appIdentifier == null ? 43 : $appIdentifier.hashCode());
    final Object $memberId = this.getMemberId();
    result = result * PRIME + ($memberId == null ? 43 : $memberId.hashCode());
    final Object $routeId = this.getRouteId();
    result = result * PRIME + ($routeId == null ? 43 : $routeId.hashCode());
    final Object $apiId = this.getApiId();
    result = result * PRIME + ($apiId == null ? 43 : $apiId.hashCode());
    final Object $apiOwner = this.getApiOwner();
    result = result * PRIME + ($apiOwner == null ? 43 : $apiOwner.hashCode());
    return result;
  }

  @Override
  public String toString() {
    // Lists every field by its Java name, not its JSON key, in declaration order; null strings
    // print as null and the list prints through its own toString.
    return "KafkaLogConfig(bootstrapServers=" + this.getBootstrapServers() + ", topic=" + this.getTopic() + ", timeout=" + this.getTimeout() + ", producerAsync=" + this.isProducerAsync() + ", producerAsyncFlushTimeout=" + this.getProducerAsyncFlushTimeout() + ", producerAsyncBufferingLimitsMessagesInMemory=" + this.getProducerAsyncBufferingLimitsMessagesInMemory() + ", keepalive=" + this.getKeepalive() + ", ssl=" + this.isSsl() + ", ssl_verify=" + this.isSsl_verify() + ", producerRequestAcks=" + this.getProducerRequestAcks() + ", producerRequestTimeout=" + this.getProducerRequestTimeout() + ", producerRequestRetriesBackoffTimeout=" + this.getProducerRequestRetriesBackoffTimeout() + ", producerRequestLimitsMessagesPerRequest=" + this.getProducerRequestLimitsMessagesPerRequest() + ", producerRequestLimitsBytesPerRequest=" + this.getProducerRequestLimitsBytesPerRequest() + ", producerRequestRetriesMaxAttempts=" + this.getProducerRequestRetriesMaxAttempts() + ", appId=" + this.getAppId() + ", appName=" + this.getAppName() + ", appIdentifier=" + this.getAppIdentifier() + ", memberId=" + this.getMemberId() + ", routeId=" + this.getRouteId() + ", apiId=" + this.getApiId() + ", apiOwner=" + this.getApiOwner() + ")";
  }
}
