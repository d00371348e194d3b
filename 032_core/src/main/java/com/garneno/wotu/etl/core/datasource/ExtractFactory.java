/*
 * Turns an extract description into its runnable extract by switching on the type string the
 * description reports, casting the description to the matching class and handing over the job
 * context.
 */
package com.garneno.wotu.etl.core.datasource;

import com.garneno.wotu.NotImplementedException;
import com.garneno.wotu.etl.core.datasource.cron.CronExtract;
import com.garneno.wotu.etl.core.datasource.cron.CronExtractDsl;
import com.garneno.wotu.etl.core.datasource.jdbc.JdbcExtract;
import com.garneno.wotu.etl.core.datasource.jdbc.JdbcExtractDsl;
import com.garneno.wotu.etl.core.datasource.kafka.KafkaExtract;
import com.garneno.wotu.etl.core.datasource.kafka.KafkaExtractDsl;
import com.garneno.wotu.etl.core.job.JobContext;
import com.garneno.wotu.etl.core.model.Extract;
import com.garneno.wotu.etl.core.schema.extract.AbstractExtract;

public class ExtractFactory{

    public static  AbstractExtract getExtract(Extract dsl, JobContext<? extends Extract> context){

        // The match is exact and case-sensitive, so only "jdbc", "kafka" and "cron" build an
        // object and any other string throws NotImplementedException naming the type; a
        // description whose type string does not match its class fails at the cast.
        switch (dsl.getType()){
            case "jdbc":  return new JdbcExtract((JdbcExtractDsl) dsl, (JobContext) context);
            case "kafka": return new KafkaExtract((KafkaExtractDsl) dsl,(JobContext) context);
            case "cron"  : return new CronExtract((CronExtractDsl) dsl,(JobContext) context);
            default: throw  new NotImplementedException("不存在的 extract 类型:"+dsl.getType());
        }
    }
}
