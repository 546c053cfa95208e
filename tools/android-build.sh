#!/usr/bin/env bash
# Android build step that Maven can't do itself (called by pom.xml at generate-sources):
# unpacks the AARs that the dependency plugin copied, puts their classes on the compile and
# test class paths, runs Debian's aapt over the app's and the AARs' resources to make R.java
# and the resources apk, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf $T/aar $T/assets $T/generated-sources/r
mkdir -p $T/aar $T/assets $T/generated-sources/r $T/classes $T/test-classes/com/android/tools

unpack() { # aar, class folder
  local name; name=$(basename "$1" .aar)
  unzip -q -o "$1" -d "$T/aar/$name"
  for jar in "$T/aar/$name/classes.jar" "$T/aar/$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
  done
  return 0
}
res_args=() ; packages=()
for aar in $T/aars/*.aar; do
  unpack "$aar" $T/classes
  name=$(basename "$aar" .aar)
  # androidx (for PermissionManager.kt) repeats the support library's attributes: classes only
  case $name in androidx.*) continue ;; esac
  [ -d "$T/aar/$name/res" ] && res_args+=(-S "$T/aar/$name/res")
  [ -d "$T/aar/$name/assets" ] && cp -r "$T/aar/$name/assets/." $T/assets/
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar/$name/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
for aar in $T/aars-test/*.aar; do
  [ -f "$T/aars/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -A $T/assets -I "$FRAMEWORK" --extra-packages "$extra" \
  -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.cg.android.countdown
PROPS
