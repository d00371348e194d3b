package schema

import com.garneno.wotu.etl.core.model.SchemaDsl

// Copies etl_demo_src into etl_demo_dst (REPLACE INTO) and sends each row to topic etl-demo.
new SchemaDsl().key("etlDemo").enable(true)
        .extract {
            jdbc {
                key "full"
                dataSource "maria"
                query "select id, name from etl_demo_src"
            }
        }
        .load {
            jdbc {
                key "copy"
                dataSource "maria"
                tableName "etl_demo_dst"
                values {
                    id "id"
                    name "name"
                }
            }
            kafka {
                dataSource "kafka"
                topic "etl-demo"
                msgKey "id"
                kafkaMsgBody { data, ctx -> [op: ctx.operateType] + data.data[0] }
            }
        }
