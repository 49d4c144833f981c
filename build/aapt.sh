#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar (classes.jar into target/classes, or into
# target/test-aar for the test-only ones), then links the app's resources with those of each unpacked AAR (Debian's aapt, against the framework
# resources of android-framework-res), writes R.java for the app and for every library package,
# the resource APK, and the test_config.properties through which Robolectric finds them.
set -euo pipefail
base=$1 target=$2 framework=$3
aars=$target/aar
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] && continue
  unzip -q -o "$aar" 'classes.jar' 'AndroidManifest.xml' 'res/*' -d "$dir" 2>/dev/null || [ -f "$dir/classes.jar" ]
  case "$dir" in */monitor-*) out=$target/test-aar ;; *) out=$target/classes ;; esac
  mkdir -p "$out"
  unzip -q -o "$dir/classes.jar" -d "$out"
done
res=(-S "$base/src/main/res")
pkgs=()
for dir in "$aars"/*/; do
  case "$dir" in */monitor-*) continue ;; esac
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" -I "$framework" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.solrezo.wallpapers
PROPS
