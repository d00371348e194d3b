/*
 * Contract for sending a message from a sender to one or several receivers, returning a
 * BoolResult.
 */
package com.garneno.wotu.middleware.sms;

import com.garneno.wotu.middleware.vo.result.BoolResult;

import java.util.List;

public interface SmsService {
    BoolResult send(String from, String receiver, String... params);

    BoolResult send(String from, List<String> receiver, String... params);
}
