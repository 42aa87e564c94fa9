#!/usr/bin/env bash
# Runs inside `mvn generate-sources` (maven-antrun-plugin). Inputs (env):
#   BUILD_DIR      target/
#   APP_PACKAGE    package of the app's R class (pl.example.app)
#   FRAMEWORK_RES  /usr/share/android-framework-res/framework-res.apk (Debian: android-framework-res)
#   SRC_MAIN       src/main (AndroidManifest.xml, res/, optional assets/)
# Does:
#   1. unzip every AAR that maven-dependency-plugin copied to $BUILD_DIR/aar-files
#   2. puts each AAR's classes.jar (+ libs/*.jar) content into $BUILD_DIR/classes
#      (=> on kotlinc's, javac's and surefire's class path without any Maven trickery)
#   3. aapt: R.java for the app + every AAR package, and a resource APK for Robolectric
set -euo pipefail
: "${BUILD_DIR:?}" "${APP_PACKAGE:?}" "${FRAMEWORK_RES:?}" "${SRC_MAIN:?}"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

AARS="$BUILD_DIR/aars"; GEN="$BUILD_DIR/generated-sources/r"; OUT="$BUILD_DIR/android"
rm -rf "$AARS" "$GEN" "$OUT"; mkdir -p "$AARS" "$GEN" "$OUT" "$BUILD_DIR/classes"

res_args=(); [ -d "$SRC_MAIN/res" ] && res_args=(-S "$SRC_MAIN/res"); pkgs=()
for aar in "$BUILD_DIR"/aar-files/*.aar; do
  d="$AARS/$(basename "$aar" .aar)"; mkdir -p "$d"
  unzip -q -o "$aar" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$BUILD_DIR/classes"; fi
  done
  # aapt 10 + framework-res API 29 cannot compile resources qualified for API >= 30; drop them
  if [ -d "$d/res" ]; then
    find "$d/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
  fi
  # R class is needed for every library that has resources (non-empty R.txt)
  if [ -s "$d/R.txt" ] || [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$APP_PACKAGE" ] && pkgs+=("$p")
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
done
rm -f "$BUILD_DIR/classes/module-info.class" "$BUILD_DIR"/classes/META-INF/*.SF "$BUILD_DIR"/classes/META-INF/*.RSA "$BUILD_DIR/classes/META-INF/MANIFEST.MF"
# aapt2-only syntax in AAR values (macro, <id>, duplicate styleable attrs) -> aapt1 syntax
python3 "$(dirname "$0")/fix-aar-res.py" "$AARS"/*/res
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

assets=(); [ -d "$SRC_MAIN/assets" ] && assets=(-A "$SRC_MAIN/assets")
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$SRC_MAIN/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  -F "$OUT/resources.ap_"
set +x
# lStar alias + one tiny R per library package whose nested classes extend the app's R classes
# (instead of aapt --extra-packages, which writes a full 2.5 MB R.java per package: 107 MB, +40 s build)
python3 "$(dirname "$0")/fix-aar-res.py" --patch-r "$GEN" "$APP_PACKAGE" "$extra"
