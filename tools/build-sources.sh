#!/usr/bin/env bash
# Runs inside `mvn generate-sources`: copies src/main/java into $OUT, less every file that the
# list names (paths relative to src/main/java). A file that stays out for good carries its reason
# after '#' on its line; with ALL=true only those stay out (-Dbuild.all=true shows what the
# others still lack).   SRC  src/main/java    LIST  not-built.txt    OUT  target/src-built
set -euo pipefail
: "${SRC:?}" "${LIST:?}" "${OUT:?}"
rm -rf "$OUT"; mkdir -p "$OUT"; cp -r "$SRC"/. "$OUT"/
grep -v '^#' "$LIST" | while read -r f reason; do
  if [ -n "$f" ] && { [ "${ALL:-false}" != true ] || [ -n "$reason" ]; }; then rm -f "$OUT/$f"; fi
done
