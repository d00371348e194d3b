create table if not exists TB_MQ_KFK_RPT (
  `key` varchar(255) not null,
  message_type varchar(255) not null,
  key_type varchar(255),
  message text,
  topic varchar(255),
  `partition` int,
  `offset` bigint,
  broker varchar(255),
  send_success tinyint(1),
  error_reason text,
  retry_count int not null default 0,
  last_send_time datetime,
  primary key (`key`, message_type)
);
-- a table made before the column held the time of day
alter table TB_MQ_KFK_RPT modify last_send_time datetime;
