-- Business number rules (IdService) and their counters; statements end with $$.
create table if not exists id_rule (
  id_name varchar(100) not null primary key,
  id_desc varchar(255),
  id_type varchar(50),
  seq_type varchar(50),
  id_express varchar(500)
)$$
create table if not exists id_value (
  id_code varchar(150) not null primary key,
  current_value bigint not null default 0
)$$
drop procedure if exists id_incr$$
create procedure id_incr(in p_id_code varchar(150), out p_current_value bigint)
begin
  insert into id_value(id_code, current_value) values (p_id_code, 1)
    on duplicate key update current_value = current_value + 1;
  select current_value into p_current_value from id_value where id_code = p_id_code;
end$$
