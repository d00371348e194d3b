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

# Redis cluster on 7000-7005 (034's Redisson business lock reads spring.redis.cluster.nodes)
for port in 7000 7001 7002 7003 7004 7005; do
  if ! redis-cli -p "$port" ping >/dev/null 2>&1; then
    mkdir -p "/tmp/wotu-redis-cluster/$port"
    redis-server --daemonize yes --bind 127.0.0.1 --port "$port" --cluster-enabled yes \
      --cluster-config-file nodes.conf --dir "/tmp/wotu-redis-cluster/$port" --save "" --appendonly no
    for _ in $(seq 30); do redis-cli -p "$port" ping >/dev/null 2>&1 && break; sleep 1; done
  fi
done
if ! redis-cli -p 7000 cluster info | grep -q 'cluster_state:ok'; then
  redis-cli --cluster create 127.0.0.1:7000 127.0.0.1:7001 127.0.0.1:7002 127.0.0.1:7003 127.0.0.1:7004 \
    127.0.0.1:7005 --cluster-replicas 0 --cluster-yes >/dev/null
  for _ in $(seq 30); do redis-cli -p 7000 cluster info | grep -q 'cluster_state:ok' && break; sleep 1; done
fi

# Huawei Cloud SMS stand-in (063), on 18901
if ! (exec 3<>/dev/tcp/127.0.0.1/18901) 2>/dev/null; then
  mvn -B -ntp -q -f stubs/pom.xml compile
  mkdir -p target
  setsid nohup java -cp stubs/target/classes stubs.HuaweiCloudSms 18901 wotu-sms-app wotu-sms-secret 8820000001 \
    >target/huawei-cloud-sms.log 2>&1 < /dev/null &
  for _ in $(seq 30); do (exec 3<>/dev/tcp/127.0.0.1/18901) 2>/dev/null && break; sleep 1; done
fi
echo "services: ok"
