/*
 * Builds the load stage of a job from a load description, choosing the implementation by the
 * description's type string and passing it the shared job context.
 */
package com.garneno.wotu.etl.core.datasource;

import com.garneno.wotu.NotImplementedException;
import com.garneno.wotu.etl.core.datasource.es.KafkaLoad;
import com.garneno.wotu.etl.core.datasource.es.KafkaLoadDsl;
import com.garneno.wotu.etl.core.datasource.http.HttpLoad;
import com.garneno.wotu.etl.core.datasource.http.HttpLoadDsl;
import com.garneno.wotu.etl.core.datasource.jdbc.JdbcLoad;
import com.garneno.wotu.etl.core.datasource.jdbc.JdbcLoadDsl;
import com.garneno.wotu.etl.core.job.JobContext;
import com.garneno.wotu.etl.core.model.Load;
import com.garneno.wotu.etl.core.schema.load.AbstractLoad;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadFactory {

    private static final Logger log = LoggerFactory.getLogger(LoadFactory.class);

    public static AbstractLoad<?> createLoad(Load dsl, JobContext context) {

        // Strings are compared exactly, so the Kafka branch needs the capitalised "Kafka" while
        // the other keys are lower case; an unknown type throws NotImplementedException, and a
        // description of the wrong class fails at the cast.
        switch (dsl.getType()) {
            case "jdbc":  return new JdbcLoad((JdbcLoadDsl) dsl, context);
            case "Kafka":  return  new KafkaLoad((KafkaLoadDsl) dsl,context);
            case "http" :  return new HttpLoad((HttpLoadDsl) dsl,context);
            default: throw new NotImplementedException("不存在的 load 类型:"+dsl.getType());
        }
    }
}
