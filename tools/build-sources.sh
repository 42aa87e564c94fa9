#!/usr/bin/env bash
# Runs inside `mvn generate-sources`: copies src/main/java into $OUT, less every file that the
# list names (paths relative to src/main/java; '#' starts a comment). Both compilers read $OUT.
#   SRC  src/main/java    LIST  not-built.txt (-Dnot.built=/dev/null compiles every file)    OUT  target/src-built
set -euo pipefail
: "${SRC:?}" "${LIST:?}" "${OUT:?}"
rm -rf "$OUT"; mkdir -p "$OUT"; cp -r "$SRC"/. "$OUT"/
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$LIST" | while read -r f; do
  if [ -n "$f" ]; then rm -f "$OUT/$f"; fi
done
