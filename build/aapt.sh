#!/bin/bash
# aapt.sh BASEDIR BUILDDIR FRAMEWORK_RES_APK JAVA_HOME
# Generates R.java for the app and for every AAR package, and a resources.ap_ for Robolectric.
set -euo pipefail
base=$1; out=$2; fw=$3; jdk=$4
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
# unpack each AAR (Maven's archivers know no type aar) into BUILDDIR/aars/NAME
rm -rf "$out/aars"; mkdir -p "$out/aars"
for f in "$out"/aar-files/*.aar; do
  n=$(basename "$f" .aar); mkdir -p "$out/aars/$n"
  (cd "$out/aars/$n" && "$jdk/bin/jar" xf "$f")
done
args=(-S "$base/src/main/res")
pkgs=()
for m in $(find "$out/aars" -mindepth 2 -maxdepth 2 -name AndroidManifest.xml | sort); do
  d=$(dirname "$m")
  p=$(tr '\n' ' ' < "$m" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$p" ] && pkgs+=("$p")
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ]; then args+=(-S "$d/res"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${args[@]}" -A "$base/src/main/assets" \
  -I "$fw" -J "$out/generated-sources/r" \
  --extra-packages "$extra" -F "$out/resources.ap_"
