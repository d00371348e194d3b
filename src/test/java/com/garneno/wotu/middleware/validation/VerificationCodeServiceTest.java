/*
 * Sends verification codes through VerificationCodeService and reads the stored code directly from
 * Redis under the service's key, so the test can verify with both the right code and a wrong one.
 * The first test checks three things: a second send is refused while the code is still valid,
 * wrong or null codes fail, and the right code passes only once. The second test checks that five
 * wrong attempts use up the code.
 */
package com.garneno.wotu.middleware.validation;

import static org.assertj.core.api.Assertions.assertThat;

import com.garneno.wotu.ApplicationTest;
import com.garneno.wotu.middleware.vo.result.BoolResult;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;

class VerificationCodeServiceTest extends ApplicationTest {
    @Autowired
    VerificationCodeService service;
    @Autowired
    RedisTemplate<String, Object> redisTemplate;

    @Test
    void codeSentBySmsVerifiesOnceAndCannotBeResentAtOnce() {
        // The phone number changes from run to run through the last four digits of nanoTime.
        String phone = "1380000" + (System.nanoTime() % 10000);
        BoolResult sent = service.send("tpl-code", phone, true);
        assertThat(sent.isSuccess()).as(sent.getMessage()).isTrue();
        String code = (String) redisTemplate.opsForValue().get("SMS:VERIFICATION_CODE:tpl-code:" + phone + ":VALIDITY");
        // The stored code is six digits.
        assertThat(code).matches("\\d{6}");

        BoolResult again = service.send("tpl-code", phone, true);
        assertThat(again.isSuccess()).isFalse();
        // This is the exact refusal text the service returns for a repeat send.
        assertThat(again.getMessage()).isEqualTo("不允许重复发送验证码");

        // The wrong code is chosen so that it can never equal the real one.
        assertThat(service.verify("tpl-code", phone, code.equals("000000") ? "000001" : "000000")).isFalse();
        assertThat(service.verify("tpl-code", phone, null)).isFalse();
        assertThat(service.verify("tpl-code", phone, code)).isTrue();
        // A successful check spends the code, so the same code fails the second time.
        assertThat(service.verify("tpl-code", phone, code)).isFalse();
    }

    @Test
    void fiveWrongCodesSpendTheCode() {
        String phone = "1390000" + (System.nanoTime() % 10000);
        assertThat(service.send("tpl-code", phone, true).isSuccess()).isTrue();
        String code = (String) redisTemplate.opsForValue().get("SMS:VERIFICATION_CODE:tpl-code:" + phone + ":VALIDITY");
        String wrong = code.equals("000000") ? "000001" : "000000";
        for (int i = 0; i < 5; i++) {
            assertThat(service.verify("tpl-code", phone, wrong)).isFalse();
        }
        // After five failures even the correct code is rejected.
        assertThat(service.verify("tpl-code", phone, code)).isFalse();
    }
}
