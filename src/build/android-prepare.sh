#!/bin/bash
# Called by exec-maven-plugin in generate-sources, from the project's base directory.
#   $1 = aapt binary (Debian package aapt), $2 = framework-res.apk (Debian package android-framework-res)
# Reads target/aars.txt (written just before by dependency:build-classpath, includeTypes=aar) and:
#   1. unpacks every AAR under target/aar/<name>/ and copies its classes.jar (and libs/*.jar) into
#      target/classes, which is on javac's, kotlinc's and surefire's class path;
#   2. runs aapt over src/main/res + every AAR's res/ (app first = app wins) and writes
#      target/generated-sources/r/**/R.java for com.mivetia and for every library package with
#      resources, and the resource apk target/app-resources.apk that Robolectric loads.
set -euo pipefail
AAPT=${1:-aapt}
FRAMEWORK=${2:-/usr/share/android-framework-res/framework-res.apk}
T=target
GEN=$T/generated-sources/r
rm -rf "$T/aar" "$GEN"
mkdir -p "$T/aar" "$GEN" "$T/classes"

res=(-S src/main/res)
pkgs=()
IFS=: read -r -a aars < "$T/aars.txt" || true
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  d="$T/aar/$(basename "$aar" .aar)"
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    # exit code 11 is only "excluded name not found"
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.version' >/dev/null 2>&1 || [ $? -eq 11 ]; fi
  done
  # values written for aapt2 that Debian's aapt (v1) rejects:
  #   <id name="x"/>  ("Found tag id where item is expected", savedstate >= 1.1)
  #   <attr format=".." name="android:x"/> in a styleable ('Attribute "android:alpha" has already been
  #   defined', constraintlayout 2.0)
  [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
  # a library with resources needs its own R class (same ids as the app's): aapt --extra-packages
  if [ -s "$d/R.txt" ] || { [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; }; then
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && [ "$pkg" != com.mivetia ] && pkgs+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)

# aapt (v1) rejects a layout's @id/x when x is declared with @+id/x only further down the file (aapt2
# allows it). Every id a library uses is listed in its R.txt: declare them all up front.
mkdir -p "$T/aar-ids/values"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  cat "$T"/aar/*/R.txt 2>/dev/null | awk '$1=="int" && $2=="id" {print "  <item type=\"id\" name=\"" $3 "\"/>"}' | sort -u
  echo '</resources>'; } > "$T/aar-ids/values/ids.xml"
res+=(-S "$T/aar-ids")

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" ${extra:+--extra-packages "$extra"} \
  -F "$T/app-resources.apk"
