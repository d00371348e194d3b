package dataSource

import com.garneno.wotu.etl.core.model.DataSourceDsl

// The program's own MariaDB database, as data source "maria", signed in with the program's datasource
// settings (SPRING_DATASOURCE_USERNAME, SPRING_DATASOURCE_PASSWORD); Kafka on this machine as "kafka".
new DataSourceDsl().jdbc("maria") {
    url "jdbc:mysql://${System.getenv('WOTU_DB_HOST') ?: 'localhost'}:3306/${System.getenv('WOTU_DB_NAME') ?: 'wotu'}?useSSL=false&allowPublicKeyRetrieval=true"
    username(System.getenv('SPRING_DATASOURCE_USERNAME') ?: 'root')
    password(System.getenv('SPRING_DATASOURCE_PASSWORD') ?: '')
    driverClassName "com.mysql.cj.jdbc.Driver"
    maxActive 2
}.kafka("kafka") {
    brokers([System.getenv('WOTU_KAFKA_BROKERS') ?: '127.0.0.1:9092'])
}
