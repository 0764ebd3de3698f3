#!/usr/bin/env bash
# The stand-ins of stubs/stub/centre on loopback: the REP centre, its certification authority and
# an SMTP server (GreenMail standalone, in a process of its own).
#
#   scripts/centre.sh start [DATA_DIR] [REP_ROOT...]   centre and SMTP up (unless they run), the
#                                      CA's root in REP_ROOT/PKI/ca of each client given
#   scripts/centre.sh certs [DATA_DIR] REP_ROOT        the CA issues certificates for the request
#                                      files in REP_ROOT/PKI and REP_ROOT/PKI/cert (NAME_*.req -> NAME_*.cer) and
#                                      enters each REP box in the centre's directory
#   scripts/centre.sh stop [DATA_DIR]
#
# DATA_DIR (default $HOME/.rep-centre) holds ca/ (the CA), centre/ (the centre's directory,
# parcels, jobs and key), the logs and the process ids.
# Settings (environment): REP_CENTER_PORT (default 18080), REP_SMTP_PORT (3025), REP_POP3_PORT
# (3110: read what the SMTP server received, user = the recipient address, any password).
set -euo pipefail
cmd="${1:-start}"
DATA="$(mkdir -p "${2:-$HOME/.rep-centre}" && cd "${2:-$HOME/.rep-centre}" && pwd)"
shift $(($# > 2 ? 2 : $#))
CENTER_PORT="${REP_CENTER_PORT:-18080}" SMTP_PORT="${REP_SMTP_PORT:-3025}" POP3_PORT="${REP_POP3_PORT:-3110}"
cd "$(dirname "$0")/.."

stop() { # stop PIDFILE
  if [ -f "$1" ]; then kill "$(cat "$1")" 2>/dev/null || true; rm -f "$1"; fi
}
if [ "$cmd" = stop ]; then
  stop "$DATA/centre.pid"; stop "$DATA/smtp.pid"
  exit 0
fi
[ "$cmd" = start ] || [ "$cmd" = certs ] || { echo "usage: $0 start|certs|stop [DATA_DIR] [REP_ROOT...]" >&2; exit 2; }

# the classes, their class path and the GreenMail jar (target/greenmail)
if [ ! -f target/classpath.txt ] || [ ! -f target/centre.built ] || [ -n "$(find pom.xml stubs src/main -newer target/centre.built | head -1)" ]; then
  mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
  touch target/centre.built
fi
CP="target/classes:$(cat target/classpath.txt)"
ca() { java -cp "$CP" stub.centre.CertAuthority "$DATA/ca" "$@"; }

if [ "$cmd" = certs ]; then
  [ $# -ge 1 ] || { echo "usage: $0 certs DATA_DIR REP_ROOT" >&2; exit 2; }
  ca certs "$1" "$DATA/centre"
  exit 0
fi

[ -f "$DATA/centre/centre.p12" ] || ca centre "$DATA/centre"
for root in "$@"; do ca trust "$root"; done

running() { [ -f "$1" ] && kill -0 "$(cat "$1")" 2>/dev/null; }
listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
if ! running "$DATA/centre.pid"; then
  java -Drep.root="$DATA/centre" -cp "$CP" stub.centre.Centre "$CENTER_PORT" "$DATA/centre" >"$DATA/centre.log" 2>&1 &
  echo $! >"$DATA/centre.pid"
fi
if ! running "$DATA/smtp.pid"; then
  java -Dgreenmail.smtp.hostname=127.0.0.1 -Dgreenmail.smtp.port="$SMTP_PORT" \
    -Dgreenmail.pop3.hostname=127.0.0.1 -Dgreenmail.pop3.port="$POP3_PORT" -Dgreenmail.auth.disabled \
    -jar target/greenmail/greenmail-standalone.jar >"$DATA/smtp.log" 2>&1 &
  echo $! >"$DATA/smtp.pid"
fi
up() { grep -q "REP centre stand-in at" "$DATA/centre.log" && listening "$SMTP_PORT" && listening "$POP3_PORT"; }
for i in $(seq 150); do up && break; sleep 0.2; done
up || { echo "the centre or SMTP did not start (see $DATA/centre.log, $DATA/smtp.log)" >&2; exit 1; }
echo "REP centre http://127.0.0.1:$CENTER_PORT/axis/services/Axis, SMTP 127.0.0.1:$SMTP_PORT, POP3 127.0.0.1:$POP3_PORT"
