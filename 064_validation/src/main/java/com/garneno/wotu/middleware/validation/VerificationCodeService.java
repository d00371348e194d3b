package com.garneno.wotu.middleware.validation;

import com.garneno.wotu.middleware.vo.result.BoolResult;

import java.util.concurrent.TimeUnit;

public interface VerificationCodeService {
    /**
     * 默认发送间隔1分钟，验证码有效期5分钟
     * @param templateId  短信模板ID
     * @param mobilePhone 目标手机号
     * @param suffixTimeUnit 是否拼接时间单位描述
     */
    BoolResult send(String templateId, String mobilePhone, boolean suffixTimeUnit);

    /**
     *
     * @param templateId 短信模板ID
     * @param mobilePhone 目标手机号
     * @param sendInterval 发送间隔
     * @param cacheTime 缓存时间
     * @param timeUnit 间隔时间和缓存时间的时间单位维度
     * @param suffixTimeUnit 是否拼接时间单位描述
     */
    BoolResult send(String templateId, String mobilePhone, int sendInterval, int cacheTime, TimeUnit timeUnit, boolean suffixTimeUnit);

    boolean verify(String templateId, String mobilePhone, String inputVerificationCode);

}
