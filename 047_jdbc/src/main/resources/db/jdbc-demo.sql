-- Tables and procedure that 047's command-line programs (JdbcUtils, test.*Test) use on MySQL/MariaDB.
create table if not exists devops_dict (
  id int not null primary key,
  dict_code varchar(100),
  dict_name varchar(200)
);
insert ignore into devops_dict(id, dict_code, dict_name) values (3, 'project_type', 'project type');
create table if not exists devops_host (
  id bigint not null primary key,
  host_name varchar(200)
);
drop procedure if exists proc_test;
create procedure proc_test(in p_name varchar(200), in p_id int, out p_out varchar(200))
  select dict_name into p_out from devops_dict where id = p_id;
