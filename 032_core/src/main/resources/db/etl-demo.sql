-- Source and target tables of the example ETL schema (032_core/src/main/groovy/schema/EtlDemo.groovy).
create table if not exists etl_demo_src (
  id int not null primary key,
  name varchar(100)
);
create table if not exists etl_demo_dst (
  id int not null primary key,
  name varchar(100)
);
create table if not exists etl_cron_dst (
  id int not null primary key,
  name varchar(100)
);
