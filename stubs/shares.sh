#!/usr/bin/env bash
# Real network shares on loopback for the SMB and WebDAV sources: Debian's samba and nginx (with
# libnginx-mod-http-dav-ext), configured at run time under $SHARES_DIR (default target/shares).
#   stubs/shares.sh start   starts both; the shared folders are $SHARES_DIR/smb and $SHARES_DIR/dav
#   stubs/shares.sh stop    stops both
# SMB: smb://127.0.0.1/media (port $SMB_PORT, default 445). WebDAV: http://127.0.0.1:$DAV_PORT/dav/
# (default 8089). Both take user welsaza, password secret.
set -euo pipefail
cd "$(dirname "$0")/.."
DIR="$(mkdir -p "${SHARES_DIR:-target/shares}" && cd "${SHARES_DIR:-target/shares}" && pwd)"
SMB_PORT="${SMB_PORT:-445}"
DAV_PORT="${DAV_PORT:-8089}"
USER_NAME=welsaza
PASSWORD=secret

stop() {
  for pidfile in "$DIR/run/smbd.pid" "$DIR/run/samba-dcerpcd.pid" "$DIR/run/nginx.pid"; do
    if [ -f "$pidfile" ]; then
      kill "$(cat "$pidfile")" 2>/dev/null || true
      rm -f "$pidfile"
    fi
  done
}

wait_port() {
  for _ in $(seq 1 50); do
    (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null && return 0
    sleep 0.2
  done
  echo "nothing listens on 127.0.0.1:$1" >&2
  return 1
}

start() {
  stop
  mkdir -p "$DIR/smb" "$DIR/dav" "$DIR/run" "$DIR/samba/private" "$DIR/samba/lock" "$DIR/samba/state" \
    "$DIR/samba/cache" "$DIR/nginx/tmp"
  chmod 755 "$DIR" "$DIR/smb" "$DIR/dav"

  # Samba maps the user to the account that runs it, whose password lives in this passdb only.
  local account
  account="$(id -un)"
  echo "$account = $USER_NAME" > "$DIR/samba/users.map"
  cat > "$DIR/samba/smb.conf" <<EOF
[global]
  server role = standalone server
  interfaces = 127.0.0.1
  bind interfaces only = yes
  smb ports = $SMB_PORT
  disable netbios = yes
  server min protocol = SMB2
  map to guest = never
  username map = $DIR/samba/users.map
  passdb backend = tdbsam:$DIR/samba/private/passdb.tdb
  private dir = $DIR/samba/private
  lock directory = $DIR/samba/lock
  state directory = $DIR/samba/state
  cache directory = $DIR/samba/cache
  pid directory = $DIR/run
  log file = $DIR/samba/log.%m
  load printers = no
  printing = bsd
  printcap name = /dev/null
  disable spoolss = yes
[media]
  path = $DIR/smb
  valid users = $account
  read only = no
EOF
  printf '%s\n%s\n' "$PASSWORD" "$PASSWORD" | smbpasswd -c "$DIR/samba/smb.conf" -s -a "$account" >/dev/null
  smbd -D -s "$DIR/samba/smb.conf"

  cat > "$DIR/nginx/nginx.conf" <<EOF
load_module /usr/lib/nginx/modules/ngx_http_dav_ext_module.so;
user $account;
worker_processes 1;
pid $DIR/run/nginx.pid;
error_log $DIR/nginx/error.log;
events { worker_connections 64; }
http {
  access_log off;
  client_body_temp_path $DIR/nginx/tmp/body;
  proxy_temp_path $DIR/nginx/tmp/proxy;
  fastcgi_temp_path $DIR/nginx/tmp/fastcgi;
  uwsgi_temp_path $DIR/nginx/tmp/uwsgi;
  scgi_temp_path $DIR/nginx/tmp/scgi;
  server {
    listen 127.0.0.1:$DAV_PORT;
    location /dav {
      alias $DIR/dav;
      auth_basic "webdav";
      auth_basic_user_file $DIR/nginx/htpasswd;
      dav_methods PUT DELETE MKCOL COPY MOVE;
      dav_ext_methods PROPFIND OPTIONS;
      create_full_put_path on;
    }
  }
}
EOF
  echo "$USER_NAME:$(openssl passwd -apr1 "$PASSWORD")" > "$DIR/nginx/htpasswd"
  nginx -p "$DIR/nginx" -c "$DIR/nginx/nginx.conf"

  wait_port "$SMB_PORT"
  wait_port "$DAV_PORT"
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
