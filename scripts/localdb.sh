#!/usr/bin/env bash
# Local PostgreSQL for the REP client, on loopback only, in a folder of its own.
#
#   scripts/localdb.sh [start|stop] [REP_ROOT]
#
# start (the default) starts the server unless it runs, creates the database (UTF8) with
# src/main/resources/cz/i/rep/client/dbs/schema_pg.sql when it is new, writes
# REP_ROOT/rep.properties (url, user, password) when there is none, and makes the
# folders tmp, log, config and PKI/cert under REP_ROOT, and config/fop-config.xml through
# scripts/fop-config.sh. Running it again is harmless and keeps what the client changed.
# stop stops the server.
# Settings (environment):
#   REP_ROOT        the client's rep.root (or the second argument); default $HOME/.rep
#   REP_PGDIR       data dir (REP_PGDIR/data), socket and server log; default REP_ROOT/pgsql
#   PGPORT          TCP port on localhost; default 55432
#   REP_DB, REP_DBUSER, REP_DBPASSWORD   database, its owner and password; default rep, rep, rep
#   REP_CENTER_PORT the client's settings CENTER_ADDRESS=http://127.0.0.1, CENTER_PORT (default
#                   18080) and SMTP_SERVER_ADDRESS=127.0.0.1 are written when the database is made: the stand-ins
#                   of scripts/centre.sh (the SMTP port is the client's system property mail.smtp.port)
# As root the server runs as the user postgres, which must be able to reach REP_PGDIR.
set -euo pipefail
cmd="${1:-start}"
ROOT="$(mkdir -p "${2:-${REP_ROOT:-$HOME/.rep}}" && cd "${2:-${REP_ROOT:-$HOME/.rep}}" && pwd)"
PGD="${REP_PGDIR:-$ROOT/pgsql}"
PORT="${PGPORT:-55432}"
DB="${REP_DB:-rep}" DBUSER="${REP_DBUSER:-rep}" DBPASS="${REP_DBPASSWORD:-rep}"
SCHEMA="$(cd "$(dirname "$0")/.." && pwd)/src/main/resources/cz/i/rep/client/dbs/schema_pg.sql"
BIN="$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)"
export PGCLIENTENCODING=UTF8
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
running() { as_pg "$BIN/pg_ctl" -D "$PGD/data" status >/dev/null 2>&1; }
sql() { as_pg "$BIN/psql" -h "$PGD" -p "$PORT" -U postgres -d postgres -v ON_ERROR_STOP=1 -qAt "$@"; }

if [ "$cmd" = stop ]; then
  if running; then as_pg "$BIN/pg_ctl" -D "$PGD/data" -m fast -w stop >/dev/null; fi
  exit 0
fi
[ "$cmd" = start ] || { echo "usage: $0 [start|stop] [REP_ROOT]" >&2; exit 2; }

mkdir -p "$ROOT/tmp" "$ROOT/log" "$ROOT/config" "$ROOT/PKI/cert" "$PGD"
[ "$(id -u)" != 0 ] || chown postgres: "$PGD"
if [ ! -f "$PGD/data/PG_VERSION" ]; then
  as_pg "$BIN/initdb" -D "$PGD/data" -U postgres -E UTF8 --locale=C.UTF-8 \
    --auth-local=trust --auth-host=scram-sha-256 >/dev/null
fi
if ! running; then
  as_pg "$BIN/pg_ctl" -D "$PGD/data" -l "$PGD/server.log" -w \
    -o "-p $PORT -k $PGD -c listen_addresses=localhost" start >/dev/null
fi
if [ -z "$(sql -c "SELECT 1 FROM pg_roles WHERE rolname = '$DBUSER'")" ]; then
  sql -c "CREATE ROLE \"$DBUSER\" LOGIN CREATEDB PASSWORD '$DBPASS'"
fi
if [ -z "$(sql -c "SELECT 1 FROM pg_database WHERE datname = '$DB'")" ]; then
  sql -c "CREATE DATABASE \"$DB\" OWNER \"$DBUSER\" ENCODING 'UTF8' TEMPLATE template0"
  as_pg "$BIN/psql" -h "$PGD" -p "$PORT" -U "$DBUSER" -d "$DB" -v ON_ERROR_STOP=1 -q -1 <"$SCHEMA" \
    || { sql -c "DROP DATABASE \"$DB\""; exit 1; }
  # the REP centre and SMTP of the client: the stand-ins of scripts/centre.sh on loopback
  printf "INSERT INTO rp_tRepClient VALUES ('%s', '%s') ON CONFLICT (repProperty) DO UPDATE SET repValue = EXCLUDED.repValue;\n" \
    CENTER_ADDRESS http://127.0.0.1 CENTER_PORT "${REP_CENTER_PORT:-18080}" SMTP_SERVER_ADDRESS 127.0.0.1 \
    | as_pg "$BIN/psql" -h "$PGD" -p "$PORT" -U "$DBUSER" -d "$DB" -v ON_ERROR_STOP=1 -q
fi

# the client's database connection, unless the client (or an earlier start) wrote it
[ -f "$ROOT/rep.properties" ] || printf 'url=jdbc:postgresql://localhost:%s/%s\nuser=%s\npassword=%s\n' \
  "$PORT" "$DB" "$DBUSER" "$DBPASS" >"$ROOT/rep.properties"
# FOP configuration for the PDF of certificate requests (once)
[ -f "$ROOT/config/fop-config.xml" ] || bash "$(dirname "$0")/fop-config.sh" "$ROOT"
