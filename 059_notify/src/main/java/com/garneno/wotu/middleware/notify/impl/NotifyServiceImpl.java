/*
 * Delivers notifications by passing each call to an injected SmsService, with the two extra
 * strings packed into an array in order. The BoolResult from that service is returned unchanged.
 */
package com.garneno.wotu.middleware.notify.impl;

import com.garneno.wotu.middleware.notify.NotifyService;
import com.garneno.wotu.middleware.sms.SmsService;
import com.garneno.wotu.middleware.vo.result.BoolResult;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("smsNotifyService")
public class NotifyServiceImpl implements NotifyService {

    @Autowired
    private SmsService smsService;

    @Override
    public BoolResult send(String notifyId, String mobilePhone, String extra1, String extra2) {
        // The array always has length two with extra1 first, even when either value is null.
        String[] extras = new String[]{extra1, extra2};
        return smsService.send(notifyId, mobilePhone, extras);
    }

    @Override
    public BoolResult send(String notifyId, List<String> mobilePhones, String extra1, String extra2) {
        String[] extras = new String[]{extra1, extra2};
        return smsService.send(notifyId, mobilePhones, extras);
    }
}
