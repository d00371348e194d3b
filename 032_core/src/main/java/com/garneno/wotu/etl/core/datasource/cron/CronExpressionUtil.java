/*
 * Validates Spring cron expressions and computes the next fire time after now, in the system
 * default zone.
 */
package com.garneno.wotu.etl.core.datasource.cron;

import org.springframework.scheduling.support.CronExpression;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * cron 表达式校验与下次触发时间
 */
public class CronExpressionUtil {

    public static boolean isValidExpression(String cron) {
        return cron != null && CronExpression.isValidExpression(cron);
    }

    /**
     * Throws if cron does not parse. Returns null when the expression has no later fire time.
     */
    public static Date getNextTime(String cron) {
        LocalDateTime next = CronExpression.parse(cron).next(LocalDateTime.now());
        return next == null ? null : Date.from(next.atZone(ZoneId.systemDefault()).toInstant());
    }
}
