#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to <build dir>/aar (its classes into the class path), then compiles src/main/res
# together with the AARs' res/ through Debian's aapt: R.java for vn.dordevia.tv and for each library package (same ids),
# and the resource package Robolectric loads.
# Usage: scripts/aapt.sh <project dir> <build dir>
set -euo pipefail
base=$1; target=$2
gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
for a in "$target"/aar/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] && continue
  mkdir -p "$d" && unzip -q -o "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$target/classes"
  done
done
args=(); pkgs=()
for d in "$target"/aar/*/; do
  [ -d "$d/res" ] || continue
  # Debian's aapt rejects the <id name="x"/> tag of newer AARs: write it as an item.
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$gen" -F "$target/resources.ap_"
