#!/usr/bin/env bash
# Starts the REP client: the local PostgreSQL of scripts/localdb.sh for the rep.root, the REP
# centre, the CA's trust folder and SMTP of scripts/centre.sh (data in REP_CENTRE_DIR, default
# $HOME/.rep-centre), the PDF printer of scripts/printer.sh, then the client (compiled here with
# Maven) with -Drep.root.
#
#   scripts/start.sh [REP_ROOT]
#
# REP_ROOT: the argument, else the environment variable REP_ROOT, else $HOME/.rep. PGPORT and the
# other settings of scripts/localdb.sh and scripts/centre.sh apply.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT="${1:-${REP_ROOT:-$HOME/.rep}}"
bash scripts/localdb.sh start "$ROOT"
ROOT="$(cd "$ROOT" && pwd)"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
bash scripts/centre.sh start "${REP_CENTRE_DIR:-$HOME/.rep-centre}" "$ROOT"
bash scripts/printer.sh || echo "no PDF printer: printing will find no print service" >&2
exec java -cp "target/classes:$(cat target/classpath.txt)" -Drep.root="$ROOT" -Dmail.smtp.port="${REP_SMTP_PORT:-3025}" cz.i.rep.client.gui.MainFrm
