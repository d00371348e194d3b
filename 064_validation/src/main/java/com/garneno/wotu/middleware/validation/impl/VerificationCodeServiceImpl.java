/*
 * Sends six-digit SMS verification codes and checks them, keeping state in Redis under three keys
 * per template and phone: an interval key that blocks resending, a validity key that holds the
 * code, and a failure counter. send claims the interval key atomically before calling the SMS
 * service, releases it if sending fails, and only on success stores the code and clears old
 * failures. verify deletes the code on a match, and otherwise counts wrong guesses until the limit
 * spends the code.
 */
package com.garneno.wotu.middleware.validation.impl;

import com.garneno.wotu.middleware.sms.SmsService;
import com.garneno.wotu.middleware.validation.VerificationCodeService;
import com.garneno.wotu.middleware.vo.result.BoolResult;

import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class VerificationCodeServiceImpl implements VerificationCodeService {

    /**
     * Wrong codes allowed for one sent code; the last of them spends the code.
     */
    private static final int MAX_VERIFY_FAILURES = 5;

    @Autowired
    private SmsService smsService;

    @Autowired
    private RedisTemplate<String, Object> redisTemplate;

    /**
     * The three keys differ only in suffix; template "T1" and phone "p" give
     * "SMS:VERIFICATION_CODE:T1:p:INTERVAL".
     */
    private String getIntervalCacheKey(String templateId, String mobilePhone) {
        return MessageFormat.format("SMS:VERIFICATION_CODE:{0}:{1}:INTERVAL", templateId, mobilePhone);
    }
    private String getValidityCacheKey(String templateId, String mobilePhone) {
        return MessageFormat.format("SMS:VERIFICATION_CODE:{0}:{1}:VALIDITY", templateId, mobilePhone);
    }
    private String getFailuresCacheKey(String templateId, String mobilePhone) {
        return MessageFormat.format("SMS:VERIFICATION_CODE:{0}:{1}:FAILURES", templateId, mobilePhone);
    }

    /**
     * Builds the validity text passed to the SMS template; 5 and MINUTES give "5分钟" with the
     * suffix and "5" without. Units other than seconds, minutes and hours leave the unit empty, so
     * DAYS with the suffix yields just the number.
     */
    private String convertTimeUnitDescription(int validityTime, TimeUnit timeUnit, boolean suffixTimeUnit) {

        String unit = "";
        switch (timeUnit) {
            case SECONDS:
                unit = "秒";
                break;
            case MINUTES:
                unit = "分钟";
                break;
            case HOURS:
                unit = "小时";
                break;
            default:
        }
        String message = "";
        if (suffixTimeUnit) {
            message = MessageFormat.format("{0}{1}", validityTime, unit);
        } else {
            message = String.valueOf(validityTime);
        }

        return message;
    }

    private boolean repeatSend(String templateId, String mobilePhone) {
        String key = getIntervalCacheKey(templateId, mobilePhone);

        // hasKey may return null, which Boolean.TRUE.equals treats as no key, so sending is
        // allowed.
        return Boolean.TRUE.equals(redisTemplate.hasKey(key));
    }

    private String generateVerificationCode() {
        Random random = new SecureRandom();

        StringBuilder code = new StringBuilder();
        // Each digit comes separately from SecureRandom, so leading zeros are kept and the code is
        // always six characters, such as "004217".
        for(int i=0; i<6; i++){
            int next = random.nextInt(10);
            code.append(next);
        }

        return code.toString();
    }

    // The interval key blocks resending until it expires; the validity key holds the code for verification.
    private void writeVerificationCodeToCache(
            String templateId,
            String mobilePhone,
            String verificationCode,
            int interval,
            int validityTime,
            TimeUnit timeUnit
    ) {
        String intervalCacheKey = getIntervalCacheKey(templateId, mobilePhone);
        String validityCacheKey = getValidityCacheKey(templateId, mobilePhone);

        // Rewriting the interval key with a fresh TTL restarts the resend interval from the
        // successful send.
        redisTemplate.boundValueOps(intervalCacheKey).set(verificationCode,interval, timeUnit);
        redisTemplate.boundValueOps(validityCacheKey).set(verificationCode, validityTime, timeUnit);
        // Clearing the counter gives each newly sent code its full number of attempts.
        redisTemplate.delete(getFailuresCacheKey(templateId, mobilePhone));
    }

    private String readVerificationCodeFromCache(String templateId, String mobilePhone) {
        String key = getValidityCacheKey(templateId, mobilePhone);

        if (!Boolean.TRUE.equals(redisTemplate.hasKey(key))) {
            return null;
        }

        // requireNonNull throws if the key expires between hasKey and get.
        return Objects.requireNonNull(redisTemplate.boundValueOps(key).get()).toString();
    }

    @Override
    public BoolResult send(String templateId, String mobilePhone, boolean suffixTimeUnit) {

        int sendInterval = 1;
        int validityTime = 5;
        TimeUnit timeUnit = TimeUnit.MINUTES;

        // Defaults: one minute between sends, five minutes of validity.
        return send(templateId, mobilePhone, sendInterval, validityTime, timeUnit, suffixTimeUnit);
    }

    @Override
    public BoolResult send(String templateId, String mobilePhone, int sendInterval, int validityTime, TimeUnit timeUnit, boolean suffixTimeUnit) {
        BoolResult result = new BoolResult();

        // hasKey fails fast; setIfAbsent is the atomic claim, so two concurrent sends cannot both
        // pass.
        if (repeatSend(templateId, mobilePhone)
                || !Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent(getIntervalCacheKey(templateId, mobilePhone), "", sendInterval, timeUnit))) {
            result.setMessage("不允许重复发送验证码");
            return result;
        }

        String verificationCode = generateVerificationCode();
        String timeUnitDescription = convertTimeUnitDescription(validityTime, timeUnit, suffixTimeUnit);

        // The code and the validity text are the template parameters, in that order.
        result = smsService.send(templateId, mobilePhone, new String[]{verificationCode, timeUnitDescription});
        if (!result.isSuccess()) {
            // Releasing the claim lets the caller retry at once after a failed send.
            redisTemplate.delete(getIntervalCacheKey(templateId, mobilePhone));
            return result;
        }
        writeVerificationCodeToCache(templateId, mobilePhone, verificationCode, sendInterval, validityTime, timeUnit);

        result.setSuccess(true);
        return result;
    }

    @Override
    public boolean verify(String templateId, String mobilePhone, String inputVerificationCode) {

        String verificationCode = readVerificationCodeFromCache(templateId, mobilePhone);
        // Null input never matches, and a missing code (null) cannot equal non-null input.
        boolean matched = inputVerificationCode != null && inputVerificationCode.equals(verificationCode);
        if (matched) {
            // Deleting on a match makes each code usable only once.
            redisTemplate.delete(getValidityCacheKey(templateId, mobilePhone));
        } else if (verificationCode != null) {
            // Wrong codes are counted while the code is valid, so it cannot be found by guessing.
            String failuresKey = getFailuresCacheKey(templateId, mobilePhone);
            // increment creates the counter at 1 on the first wrong code.
            Long failures = redisTemplate.opsForValue().increment(failuresKey);
            // The counter takes the code's remaining lifetime in seconds, so it does not outlive
            // the code.
            redisTemplate.expire(failuresKey, redisTemplate.getExpire(getValidityCacheKey(templateId, mobilePhone)), TimeUnit.SECONDS);
            // With the limit of 5, the fifth wrong code deletes the stored code, so every later
            // input returns false until a new send.
            if (failures != null && failures >= MAX_VERIFY_FAILURES) {
                redisTemplate.delete(getValidityCacheKey(templateId, mobilePhone));
            }
        }
        return matched;
    }
}
