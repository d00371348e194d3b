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
# Kafka: a real broker (Apache Kafka from Maven Central, launched by stubs' KafkaBroker) on 9092.
if ! (exec 3<>/dev/tcp/127.0.0.1/9092) 2>/dev/null; then
  mvn -B -ntp -q -f stubs/pom.xml package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
  setsid nohup java -cp "stubs/target/classes:$(cat stubs/target/classpath.txt)" com.garneno.wotu.stubs.KafkaBroker 9092 \
    >/tmp/wotu-kafka.log 2>&1 </dev/null &
  for _ in $(seq 90); do (exec 3<>/dev/tcp/127.0.0.1/9092) 2>/dev/null && break; sleep 1; done
fi
# Stand-ins for the outside HTTP APIs (stubs/), on ports 12001-12006
if ! curl -sf http://127.0.0.1:12001/__requests >/dev/null 2>&1; then
  mvn -B -ntp -q -f stubs/pom.xml package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
  setsid nohup java -cp "stubs/target/classes:$(cat stubs/target/classpath.txt)" com.garneno.wotu.stubs.HttpStubs 12000 \
    >/tmp/wotu-stubs-http.log 2>&1 </dev/null &
  for _ in $(seq 60); do curl -sf http://127.0.0.1:12001/__requests >/dev/null 2>&1 && break; sleep 1; done
fi
echo "services: ok"
