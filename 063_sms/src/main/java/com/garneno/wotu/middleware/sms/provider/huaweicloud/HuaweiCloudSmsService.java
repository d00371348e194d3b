/*
 * Posts one form request per send to the url plus /sms/batchSendSms/v1. The request carries the
 * sender channel, the receivers joined by commas, the template id and the JSON-encoded parameters.
 * Each request gets a fresh X-WSSE header from wsse, which uses a new nonce and timestamp. The
 * JSON reply is reduced to a BoolResult.
 */
package com.garneno.wotu.middleware.sms.provider.huaweicloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.garneno.wotu.YvanUtil;
import com.garneno.wotu.middleware.sms.SmsProperties;
import com.garneno.wotu.middleware.sms.SmsService;
import com.garneno.wotu.middleware.vo.result.BoolResult;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Sends template SMS through Huawei Cloud's batchSendSms API, signed with the WSSE UsernameToken
 * of the application key. The first argument of send is the template id.
 */
@Service
@EnableConfigurationProperties(SmsProperties.class)
public class HuaweiCloudSmsService implements SmsService {
    private static final Logger log = LoggerFactory.getLogger(HuaweiCloudSmsService.class);
    /**
     * Only this reply code counts as success.
     */
    private static final String SUCCESS = "000000";

    private final HuaweiCloudProperties properties;
    private final RestTemplate restTemplate = new RestTemplate();

    public HuaweiCloudSmsService(SmsProperties smsProperties) {
        // An empty properties object lets the bean construct when sms.huawei-cloud is absent.
        this.properties = smsProperties.getHuaweiCloud() == null ? new HuaweiCloudProperties() : smsProperties.getHuaweiCloud();
    }

    @Override
    public BoolResult send(String from, String receiver, String... params) {
        // A single receiver goes through the list variant as a one-element list.
        return send(from, Collections.singletonList(receiver), params);
    }

    @Override
    public BoolResult send(String from, List<String> receiver, String... params) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("from", properties.getSender());
        // For example, receivers 138 and 139 become "138,139".
        form.add("to", String.join(",", receiver));
        // The parameter named from carries the template id; the sender channel always comes from
        // the settings.
        form.add("templateId", from);
        form.add("templateParas", YvanUtil.toJson(params));
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        headers.set(HttpHeaders.AUTHORIZATION, "WSSE realm=\"SDP\",profile=\"UsernameToken\",type=\"Appkey\"");
        // Built per request because the digest covers the nonce and the creation time.
        headers.set("X-WSSE", wsse());

        BoolResult result = new BoolResult();
        try {
            String body = restTemplate.postForObject(properties.getUrl() + "/sms/batchSendSms/v1", new HttpEntity<>(form, headers), String.class);
            JsonNode reply = YvanUtil.objectMapper.readTree(body);
            // path gives a missing node rather than null, so a reply without code reads "" and
            // counts as failure.
            result.setSuccess(SUCCESS.equals(reply.path("code").asText()));
            result.setMessage(reply.path("description").asText());
        } catch (RestClientException | java.io.IOException e) {
            log.error("sms send to {} failed", receiver, e);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    private String wsse() {
        // 32 hex chars, since the UUID's dashes are removed.
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String created = ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
        try {
            // PasswordDigest is Base64(SHA-256(nonce + created + appSecret)), and created is UTC
            // to the second.
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((nonce + created + properties.getAppSecret()).getBytes(StandardCharsets.UTF_8));
            return String.format("UsernameToken Username=\"%s\",PasswordDigest=\"%s\",Nonce=\"%s\",Created=\"%s\"",
                    properties.getAppKey(), Base64.getEncoder().encodeToString(digest), nonce, created);
        } catch (java.security.NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is only rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
