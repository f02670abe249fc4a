#!/usr/bin/env bash
# Installs, starts and seeds the three servers the exporter reads from and writes to, all on this
# machine: MariaDB (standing in for MySQL), Redis, and Presto 0.287 with two memory catalogs, hive
# and chbase (standing in for the Hive and chbase stores). Run as root; safe to run twice.
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
PRESTO_DIR="$ROOT/target/presto"
PRESTO_HOME="$PRESTO_DIR/presto-server-0.287"

if ! command -v mariadbd >/dev/null || ! command -v redis-server >/dev/null; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server redis-server
fi

service mariadb start
mysql < "$ROOT/stubs/mysql/seed.sql"

redis-cli ping >/dev/null 2>&1 || redis-server --daemonize yes --dir /var/lib/redis

if [ ! -d "$PRESTO_HOME" ]; then
    mkdir -p "$PRESTO_DIR"
    mvn -B -q -f "$ROOT/pom.xml" dependency:copy -DoutputDirectory="$PRESTO_DIR" \
        -Dartifact=com.facebook.presto:presto-server:0.287:tar.gz
    tar -xzf "$PRESTO_DIR/presto-server-0.287.tar.gz" -C "$PRESTO_DIR" --wildcards \
        'presto-server-0.287/bin/*' 'presto-server-0.287/lib/*' 'presto-server-0.287/plugin/memory/*'
    rm "$PRESTO_DIR/presto-server-0.287.tar.gz"
    # ASM 9.0 in lib/ cannot read Java 17 class files; 9.7.1 can.
    for jar in asm asm-tree asm-analysis asm-util; do
        rm "$PRESTO_HOME/lib/$jar-9.0.jar"
        mvn -B -q -f "$ROOT/pom.xml" dependency:copy -DoutputDirectory="$PRESTO_HOME/lib" \
            -Dartifact=org.ow2.asm:$jar:9.7.1
    done
    mvn -B -q -f "$ROOT/pom.xml" dependency:copy -DoutputDirectory="$PRESTO_DIR" \
        -Dartifact=com.facebook.presto:presto-cli:0.287:jar:executable
fi

if ! curl -sf http://localhost:8285/v1/info >/dev/null; then
    python3 "$PRESTO_HOME/bin/launcher.py" start --etc-dir "$ROOT/stubs/presto/etc" --data-dir "$PRESTO_DIR/data"
fi
for i in $(seq 1 120); do
    curl -sf http://localhost:8285/v1/info | grep -q '"starting":false' && break
    sleep 2
done
# The memory catalogs refuse queries ("No nodes available") until the node has registered, which can
# come after the server reports it has started; the seed drops and makes its tables again, so retry.
for i in $(seq 1 30); do
    java -jar "$PRESTO_DIR/presto-cli-0.287-executable.jar" --server localhost:8285 -f "$ROOT/stubs/presto/seed.sql" && break
    [ "$i" -lt 30 ] && sleep 2 || exit 1
done
echo "services ready: mariadb, redis, presto on localhost:8285"
