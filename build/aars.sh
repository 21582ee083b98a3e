#!/bin/bash
# Run by Maven (generate-sources) after dependency:build-classpath wrote target/aars.txt.
# 1. unpacks every AAR dependency, 2. puts its classes.jar (and libs/*.jar) contents into
# target/classes (on the compile and test class path), 3. links the app's res/ with every
# AAR's res/ via aapt -> R.java for the app and each library package + target/resources.ap_,
# 4. writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=src/main/AndroidManifest.xml
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=()
i=0
for aar in $(tr ':' ' ' < "$T/aars.txt"); do
  i=$((i + 1))
  d="$T/aars/$i-$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    # unzip exits 11 (and warns) when -x matched nothing or nothing was left: not an error
    [ -f "$jar" ] && { unzip -qqo "$jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
  done
  if [ -n "$(find "$d/res" -type f 2>/dev/null | head -n1)" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(pkg_of "$d/AndroidManifest.xml")")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)

aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$MANIFEST" "${res[@]}" ${assets[@]+"${assets[@]}"} -I "$FW" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/$MANIFEST
android_custom_package=$(pkg_of "$MANIFEST")
PROPS
