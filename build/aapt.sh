#!/usr/bin/env bash
# Unpacks the aars and joins them to the build: their classes go into the class folders, and Debian's aapt
# makes R.java for the app and for each library package, plus the resource apk that Robolectric reads.
# Arguments: aars folder, build folder, framework-res.apk, resource apk to write.
set -euo pipefail
aars=$1; target=$2; framework=$3; apk=$4
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=(-S "$root/src/main/res"); packages=()
for file in "$aars"/*.aar; do
  name=$(basename "$file" .aar); aar="$aars/$name"
  rm -rf "$aar"; mkdir -p "$aar"; (cd "$aar" && unzip -qo "$file")
  case "$name" in monitor*|espresso*) dest="$target/test-classes" ;; *) dest="$target/classes" ;; esac
  if [ -f "$aar/classes.jar" ]; then (cd "$dest" && unzip -qo "$aar/classes.jar" -x 'META-INF/*'); fi
  [ "$dest" = "$target/classes" ] || continue
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then res+=(-S "$aar/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$root/src/main/assets" -I "$framework" -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$apk"
