/*
 * Contract for sending one notification, chosen by notifyId with two extra values, to either one
 * mobile phone or a list of them.
 */
package com.garneno.wotu.middleware.notify;

import com.garneno.wotu.middleware.vo.result.BoolResult;

import java.util.List;

public interface NotifyService {

    BoolResult send(String notifyId, String mobilePhone, String extra1, String extra2);

    BoolResult send(String notifyId, List<String> mobilePhones, String extra1, String extra2);
}
