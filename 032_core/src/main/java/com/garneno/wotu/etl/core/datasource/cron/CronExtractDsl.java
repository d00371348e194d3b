/*
 * Fluent description of a cron extract holding its key, its cron expression and the function that
 * yields rows when the schedule fires; the type is fixed to "cron", which routes it to
 * CronExtract.
 */
package com.garneno.wotu.etl.core.datasource.cron;

import com.garneno.wotu.etl.core.job.JobContext;
import com.garneno.wotu.etl.core.model.Extract;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class CronExtractDsl implements Extract {

    /**
     * Package-private, so CronExtract reads onTriggerFunc directly; the chained methods and the
     * setters write the same fields.
     */
    String key;
    String cron;
    Function<JobContext<CronExtractDsl>,List<Map<String, Object>> > onTriggerFunc;

    public CronExtractDsl(){

    }

    @Override
    public String getType() {
        return "cron";
    }

    public CronExtractDsl key(String key){
        this.key=key;return this;
    }

    public CronExtractDsl cron(String cron){
        this.cron=cron;return this;
    }

    /**
     * The function receives the job context and returns a list of rows; CronExtract refuses a
     * description without one.
     */
    public CronExtractDsl onTrigger(Function<JobContext<CronExtractDsl>,List<Map<String, Object>> > onTriggerFunc){
        this.onTriggerFunc = onTriggerFunc; return this;
    }

    @Override
    public String getKey() {
        return key;
    }

    public String getCron() {
        return cron;
    }

    public Function<JobContext<CronExtractDsl>, List<Map<String, Object>>> getOnTriggerFunc() {
        return onTriggerFunc;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }

    public void setOnTriggerFunc(Function<JobContext<CronExtractDsl>, List<Map<String, Object>>> onTriggerFunc) {
        this.onTriggerFunc = onTriggerFunc;
    }
}
