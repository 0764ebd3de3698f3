#!/usr/bin/env bash
# The printer stand-in: a PDF printer "PDF" (CUPS with cups-pdf) as the default printer, so the
# client's printing (the JDK spools through CUPS and /usr/bin/lpr) has a printer. Installs
# Debian's cups, cups-bsd and printer-driver-cups-pdf where missing, starts cupsd unless it runs
# and adds the printer. The PDFs land in ~/PDF of the user who prints (cups-pdf's "Out" in
# /etc/cups/cups-pdf.conf).
#
#   scripts/printer.sh
set -euo pipefail
export LC_ALL=C
SUDO=""
[ "$(id -u)" = 0 ] || SUDO=sudo
need=""
for p in cups cups-bsd printer-driver-cups-pdf; do dpkg -s "$p" >/dev/null 2>&1 || need="$need $p"; done
if [ -n "$need" ]; then
  $SUDO apt-get update -q
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q $need
fi
lpstat -r | grep -q "is running" || $SUDO cupsd
for i in $(seq 50); do lpstat -r | grep -q "is running" && break; sleep 0.2; done
lpstat -p PDF >/dev/null 2>&1 || $SUDO lpadmin -p PDF -v cups-pdf:/ -m lsb/usr/cups-pdf/CUPS-PDF_opt.ppd -E
$SUDO lpadmin -d PDF
echo "printer PDF (default): the PDFs land in ~/PDF"
