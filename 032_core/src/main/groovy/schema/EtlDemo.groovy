package schema

import com.garneno.wotu.etl.core.DatasourceManager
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

// Every 5 seconds copies etl_demo_src into etl_cron_dst.
new SchemaDsl().key("etlCron").enable(true)
        .extract {
            cron {
                key "cron"
                cron "*/5 * * * * *"
                onTrigger { ctx -> DatasourceManager.INSTANCE.getDatasource("maria").queryForList("select id, name from etl_demo_src") }
            }
        }
        .load {
            jdbc {
                key "copy"
                dataSource "maria"
                tableName "etl_cron_dst"
                values {
                    id "id"
                    name "name"
                }
            }
        }

// Loads the row changes sent to topic PREFIX.etlKafka into etl_demo_dst; a change that fails goes
// to the retry topic.
new SchemaDsl().key("etlKafka").enable(true)
        .extract {
            kafkaExtract {
                key "kafka"
                topic "etlKafka"
                preTopic "etl"
                workLimit 1
                clientId "etl"
                autoOffsetReset "earliest"
                isNeedBackQuery false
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
        }
