#!/usr/bin/env bash
# Starts what the program and its tests need on this machine; each service is started only when it
# is not already running, so the script can be run again at any time.
set -euo pipefail
cd "$(dirname "$0")"

# MariaDB, with case-insensitive table names (the given SQL mixes the case of table names).
if [ "$(mariadb -uroot -h127.0.0.1 -N -e 'select @@lower_case_table_names' 2>/dev/null || true)" != "1" ]; then
  mariadb-admin -uroot -h127.0.0.1 shutdown 2>/dev/null || true
  for _ in $(seq 30); do pgrep -x mariadbd >/dev/null || break; sleep 1; done
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd -- --lower-case-table-names=1
  for _ in $(seq 60); do mariadb -uroot -h127.0.0.1 -e 'select 1' >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -uroot -h127.0.0.1 -e 'create database if not exists wotu character set utf8mb4'

# Redis
if ! redis-cli -h 127.0.0.1 -p 6379 ping >/dev/null 2>&1; then
  redis-server --daemonize yes --bind 127.0.0.1 --port 6379 --save "" --appendonly no
  for _ in $(seq 30); do redis-cli ping >/dev/null 2>&1 && break; sleep 1; done
fi
# Object-store stand-ins in stubs/ (Huawei OBS on 13000, Tencent COS on 13001), each started when
# nothing answers on its port, detached, logging to target/.
obj_store_up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
for store in "13000 stubs.HuaweiObsStandIn wotu-obs-ak" "13001 stubs.TencentCosStandIn wotu-cos-ak"; do
  set -- $store
  obj_store_up "$1" && continue
  mkdir -p target
  mvn -B -ntp -q -f stubs/pom.xml compile
  setsid nohup java -cp stubs/target/classes "$2" "$1" "$3" >"target/${2#stubs.}.log" 2>&1 </dev/null &
  for _ in $(seq 30); do obj_store_up "$1" && break; sleep 1; done
done
echo "services: ok"
