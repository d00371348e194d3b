/*
 * Creates the transform stage named by a transform description, selecting the class from its type
 * string and giving it the job context.
 */
package com.garneno.wotu.etl.core.datasource;

import com.garneno.wotu.NotImplementedException;
import com.garneno.wotu.etl.core.datasource.jdbc.ConditionTransformDsl;
import com.garneno.wotu.etl.core.datasource.jdbc.ContiditionTransform;
import com.garneno.wotu.etl.core.datasource.jdbc.JdbcTransform;
import com.garneno.wotu.etl.core.datasource.jdbc.JdbcTransformDsl;
import com.garneno.wotu.etl.core.job.JobContext;
import com.garneno.wotu.etl.core.model.Transform;
import com.garneno.wotu.etl.core.schema.transform.AbstractTransform;

public class TransformFactory {


    public static AbstractTransform<?> createTransform(Transform dsl, JobContext context) {

        // Only the exact strings "jdbc" and "condition" are accepted; anything else throws
        // NotImplementedException carrying the unknown type.
        switch (dsl.getType()) {
            case "jdbc":   return new JdbcTransform((JdbcTransformDsl) dsl,context);
            case "condition": return new ContiditionTransform((ConditionTransformDsl) dsl, context);
            default: throw new NotImplementedException("不存在的 Transform 类型:" + dsl.getType());


        }
    }
}
