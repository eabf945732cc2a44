#!/usr/bin/env bash
# Build step: unpacks each AAR that Maven copied to target/aars, puts its classes into target/classes, merges the app's resources with
# the AARs' through Debian's aapt (R for the app and every library package, and the resource table),
# and writes the test_config.properties through which Robolectric finds them.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
res=(); pkgs=()
mkdir -p "$target/classes" "$target/generated-sources/r"
for file in "$target"/aars/*.aar; do
  dir="${file%.aar}"
  [ "$dir" -nt "$file" ] || { rm -rf "$dir"; unzip -oq "$file" -d "$dir"; touch "$dir"; }
done
while IFS= read -r manifest; do
  aar=$(dirname "$manifest")
  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
    [ -f "$jar" ] || continue
    stamp="$target/aars/.$(echo "$jar" | md5sum | cut -c1-16)"
    [ "$stamp" -nt "$jar" ] || { unzip -oq "$jar" -x 'META-INF/*' -d "$target/classes" >/dev/null 2>&1; touch "$stamp"; }
  done
  # androidx AARs (which flexbox needs at run time) declare again the support library's
  # resources, in other formats: only their R classes are made, from the support library's ids.
  case "$aar" in */aars/androidx.*) ;; *) [ -d "$aar/res" ] && res+=(-S "$aar/res") ;; esac
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)")
done < <(find "$target/aars" -name AndroidManifest.xml | sort)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dalrador.androidnative
PROPS
