/*
 * Contract for sending one message request and returning the parsed reply.
 */
package com.garneno.wotu.middleware.ding;

import com.garneno.wotu.middleware.ding.vo.DingMsgRequest;
import com.garneno.wotu.middleware.ding.vo.DingMsgResponse;

public interface DingService {
    DingMsgResponse send(DingMsgRequest msgInfo);
}
