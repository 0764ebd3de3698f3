#!/usr/bin/env bash
# Writes <rep.root>/config/fop-config.xml, the FOP 0.20.5 user configuration that
# PrintUtils.xmlToPDF reads for the PDF export of certificate requests.
# Where DejaVuSans (Debian fonts-dejavu-core) is installed, it is registered as font family
# "DejaVuSans" (normal and bold) so Czech letters print; FOP's TTFReader, run from the
# project's class path, writes the metrics files into <rep.root>/config. Otherwise the file
# is the minimal empty configuration and FOP uses its built-in fonts.
#
# Usage: scripts/fop-config.sh <rep.root>
#   FOP_CLASSPATH  class path holding fop and avalon-framework (default: the project's
#                  runtime class path from Maven)
#   DEJAVU_DIR     font directory (default /usr/share/fonts/truetype/dejavu)
set -euo pipefail

if [ $# -ne 1 ]; then
  echo "usage: $0 <rep.root>" >&2
  exit 2
fi
mkdir -p "$1/config"
config="$(cd "$1/config" && pwd)"
fonts="${DEJAVU_DIR:-/usr/share/fonts/truetype/dejavu}"

if [ ! -f "$fonts/DejaVuSans.ttf" ]; then
  echo '<configuration><fonts/></configuration>' > "$config/fop-config.xml"
  exit 0
fi

cp="${FOP_CLASSPATH:-}"
if [ -z "$cp" ]; then
  project="$(cd "$(dirname "$0")/.." && pwd)"
  cpfile="$(mktemp)"
  if ! mvn -q -B -f "$project/pom.xml" dependency:build-classpath -Dmdep.includeScope=runtime \
      -Dmdep.outputFile="$cpfile" >"$cpfile.log" 2>&1; then
    cat "$cpfile.log" >&2
    exit 1
  fi
  cp="$(cat "$cpfile")"
  rm -f "$cpfile" "$cpfile.log"
fi

# one entry per font file: the weight it stands for in family "DejaVuSans"
entries=""
for f in DejaVuSans:normal DejaVuSans-Bold:bold; do
  name="${f%:*}"
  weight="${f#*:}"
  [ -f "$fonts/$name.ttf" ] || continue
  java -cp "$cp" org.apache.fop.fonts.apps.TTFReader "$fonts/$name.ttf" "$config/$name.xml" >/dev/null
  entries="$entries    <font metrics-file=\"$config/$name.xml\" embed-file=\"$fonts/$name.ttf\" kerning=\"yes\">
      <font-triplet name=\"DejaVuSans\" style=\"normal\" weight=\"$weight\"/>
    </font>
"
done

cat > "$config/fop-config.xml" <<XML
<configuration>
  <entry><key>fontBaseDir</key><value>$config</value></entry>
  <fonts>
$entries  </fonts>
</configuration>
XML
