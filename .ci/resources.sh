#!/usr/bin/env bash
# Unpacks the AARs' classes into <build dir>/classes and makes R and the resource table with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
mkdir -p $T/classes $T/generated-sources/r
res=(-S src/main/res)
pkgs=com.evnotra.lib.utilandview
for aar in $T/aar/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  [ "$aar" -nt "$d/.done" ] || [ ! -e "$d/.done" ] || continue
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "$aar")
  [ -f "$d/classes.jar" ] && (cd $T/classes && jar xf "$d/classes.jar")
  touch "$d/.done"
done
for d in $T/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs"
