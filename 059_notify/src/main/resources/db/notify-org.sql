-- Staff and organization tables read by 059's SystemMessageRepository.getUserListByBranchId.
create table if not exists tb_sys_orgstaff (
  staffid varchar(50) not null,
  branchid varchar(50) not null,
  deleteflag int not null default 0
);
create table if not exists tb_sys_organization (
  orgid varchar(50) not null primary key,
  branchId varchar(50)
);
