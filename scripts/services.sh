#!/usr/bin/env bash
# Installs what is missing (Debian's mariadb-server and zookeeper), starts MariaDB and ZooKeeper
# on loopback, creates the database videoweb and its user videoweb, and loads the schema.
# Safe to run again: what is installed or running is left as it is.
set -euo pipefail
cd "$(dirname "$0")/.."

missing=()
[ -x /usr/sbin/mariadbd ] || missing+=(mariadb-server)
[ -x /usr/share/zookeeper/bin/zkServer.sh ] || missing+=(zookeeper)
if [ ${#missing[@]} -gt 0 ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${missing[@]}"
fi

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

wait_port() {
    for _ in $(seq 60); do
        port_open "$1" && return 0
        sleep 1
    done
    echo "nothing answers on 127.0.0.1:$1" >&2
    return 1
}

if ! mariadb-admin ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    (mariadbd-safe --user=mysql --bind-address=127.0.0.1 >/dev/null 2>&1 &)
fi
wait_port 3306

if ! port_open 2181; then
    zk_dir=/var/lib/surveilsdk-zookeeper
    mkdir -p "$zk_dir/data"
    printf '%s\n' "tickTime=2000" "dataDir=$zk_dir/data" "clientPort=2181" \
        "clientPortAddress=127.0.0.1" "admin.enableServer=false" > "$zk_dir/zoo.cfg"
    ZOO_LOG_DIR="$zk_dir" /usr/share/zookeeper/bin/zkServer.sh start "$zk_dir/zoo.cfg" >/dev/null
fi
wait_port 2181

mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS videoweb DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'videoweb'@'localhost' IDENTIFIED BY 'videoweb';
CREATE USER IF NOT EXISTS 'videoweb'@'127.0.0.1' IDENTIFIED BY 'videoweb';
GRANT ALL PRIVILEGES ON videoweb.* TO 'videoweb'@'localhost';
GRANT ALL PRIVILEGES ON videoweb.* TO 'videoweb'@'127.0.0.1';
SQL
mariadb videoweb < src/main/resources/schema.sql
echo "MariaDB on 127.0.0.1:3306 (database videoweb) and ZooKeeper on 127.0.0.1:2181 are up"
