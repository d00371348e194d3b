create table if not exists zz_test_merchandise (
  ID bigint not null auto_increment primary key,
  PRODNO varchar(100),
  PRODNAME varchar(200)
);
