#!/usr/bin/env bash
# Starts the servers the back end talks to, on this machine: Cassandra 5.0.9 (127.0.0.1:9042) and
# MariaDB (127.0.0.1:3306), and creates the MySQL database of the settings. Safe to run again.
# Cassandra's data and log live in services/run/; its PID is in services/run/cassandra.pid.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
run=$here/run
mkdir -p "$run"

# MariaDB
if ! mysqladmin -uroot ping >/dev/null 2>&1; then
  if ! command -v mariadbd >/dev/null 2>&1; then
    apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
  fi
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
  start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
  for _ in $(seq 60); do mysqladmin -uroot ping >/dev/null 2>&1 && break; sleep 1; done
fi
db=$(sed -n 's#^mysql.main.url=jdbc:mariadb://[^/]*/\([A-Za-z0-9_]*\).*#\1#p' "$here/../src/main/resources/ralvabex.properties")
mysql -uroot -e "CREATE DATABASE IF NOT EXISTS \`$db\`"

# Cassandra
port_open() { (exec 3<>/dev/tcp/127.0.0.1/9042) 2>/dev/null; }
if ! port_open; then
  if [ ! -s "$run/cp.txt" ]; then
    (cd "$here" && mvn -B -q dependency:build-classpath -Dmdep.outputFile="$run/cp.txt")
  fi
  mkdir -p "$run/data"
  sed "s#DATA#$run/data#g" "$here/cassandra.yaml" > "$run/cassandra.yaml"
  nohup java -Xms512m -Xmx1g -Xss256k -XX:+UseG1GC -Djava.net.preferIPv4Stack=true -Djava.security.manager=allow \
    --add-exports java.base/jdk.internal.misc=ALL-UNNAMED --add-exports java.base/jdk.internal.ref=ALL-UNNAMED \
    --add-exports java.base/sun.nio.ch=ALL-UNNAMED --add-exports java.management.rmi/com.sun.jmx.remote.internal.rmi=ALL-UNNAMED \
    --add-exports java.rmi/sun.rmi.registry=ALL-UNNAMED --add-exports java.rmi/sun.rmi.server=ALL-UNNAMED \
    --add-exports java.sql/java.sql=ALL-UNNAMED --add-exports java.base/java.lang.ref=ALL-UNNAMED \
    --add-exports jdk.unsupported/sun.misc=ALL-UNNAMED \
    --add-opens java.base/java.lang.module=ALL-UNNAMED --add-opens java.base/jdk.internal.loader=ALL-UNNAMED \
    --add-opens java.base/jdk.internal.ref=ALL-UNNAMED --add-opens java.base/jdk.internal.reflect=ALL-UNNAMED \
    --add-opens java.base/jdk.internal.math=ALL-UNNAMED --add-opens java.base/jdk.internal.module=ALL-UNNAMED \
    --add-opens java.base/jdk.internal.util.jar=ALL-UNNAMED --add-opens java.base/sun.nio.ch=ALL-UNNAMED \
    --add-opens jdk.management/com.sun.management.internal=ALL-UNNAMED --add-opens java.base/java.io=ALL-UNNAMED \
    --add-opens java.base/java.nio=ALL-UNNAMED --add-opens java.base/java.util.concurrent=ALL-UNNAMED \
    --add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/java.util.concurrent.atomic=ALL-UNNAMED \
    --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.math=ALL-UNNAMED \
    --add-opens java.base/java.lang.reflect=ALL-UNNAMED --add-opens java.base/java.net=ALL-UNNAMED \
    -Dcassandra.config=file://$run/cassandra.yaml -Dlogback.configurationFile=file://$here/logback.xml \
    -Dcassandra.logdir=$run/data/logs -Dcassandra.storagedir=$run/data -Dcassandra.shutdown_announce_in_ms=0 \
    -Dcassandra-foreground=yes -cp "$(cat "$run/cp.txt")" org.apache.cassandra.service.CassandraDaemon \
    > "$run/cassandra.log" 2>&1 &
  echo $! > "$run/cassandra.pid"
  for _ in $(seq 120); do port_open && break; sleep 1; done
  port_open || { tail -30 "$run/cassandra.log"; echo "Cassandra did not start"; exit 1; }
fi
echo "services ready: Cassandra 127.0.0.1:9042, MariaDB 127.0.0.1:3306 (database $db)"
