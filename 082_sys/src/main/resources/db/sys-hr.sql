-- Tables and view of 082's MyBatis-Plus entities (MdmHrDept, SsoPerson, MdmHrPerson, SysHrDept).
create table if not exists MDM_HR_NEWDEPT (
  deptid varchar(50) not null primary key,
  deptname varchar(200),
  isfc varchar(10),
  partdeptid varchar(50),
  unittypeid varchar(50),
  unittype varchar(100),
  cityid varchar(50),
  city varchar(100),
  company varchar(100),
  branchid varchar(50),
  sylcid varchar(50),
  createtime datetime,
  lastmodifytime datetime
);
create table if not exists tb_sys_NEWDEPT (
  deptid varchar(50) not null primary key,
  deptname varchar(200),
  isfc varchar(10),
  partdeptid varchar(50),
  unittypeid varchar(50),
  unittype varchar(100),
  cityid varchar(50),
  city varchar(100),
  company varchar(100),
  branchid varchar(50),
  createtime datetime,
  lastmodifytime datetime
);
create table if not exists MDM_HR_PERSON (
  EMPLID varchar(50) not null primary key,
  EFF_STATUS varchar(10),
  HR_STATUS_DESCR varchar(100),
  NAME varchar(100),
  POSITION_NBR varchar(50),
  POSITION_NBR_DESCR varchar(200),
  DEPTID varchar(50),
  DEPT_DESCR varchar(200),
  COMPANY varchar(100),
  COMPANY_DESCR varchar(200),
  FLAG varchar(10),
  CREATETIME datetime,
  LASTMODIFYTIME datetime
);
create or replace view VW_MDM_HR_NEWPERSON as
  select EMPLID, EFF_STATUS, NAME, POSITION_NBR, POSITION_NBR_DESCR, DEPTID, DEPT_DESCR, COMPANY, COMPANY_DESCR
  from MDM_HR_PERSON;
