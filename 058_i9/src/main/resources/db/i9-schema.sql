-- Yunzhijia people known to this system: their openId and staff code (jobNo)
create table if not exists tb_i9_person (
    openId varchar(64) not null primary key,
    jobNo  varchar(64) not null,
    name   varchar(100),
    index idx_i9_person_jobno (jobNo)
);
