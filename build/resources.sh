#!/usr/bin/env bash
# Builds what Maven cannot: the classes of each unpacked AAR onto the class path, R and the
# resource apk through Debian's aapt, Robolectric's test config, and the key of the https server.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/libs $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
for a in $T/archives/*.aar $T/archives/*.apklib $T/archives/test/*.aar; do
  d=$T/libs/$(basename "${a%.*}"); [ "$a" -nt "$d" ] || continue
  rm -rf "$d"; unzip -qo "$a" -d "$d"
done
mkdir -p $T/test-libs/monitor && cp $T/libs/monitor/classes.jar $T/test-libs/monitor/
res=(-S src/main/res)
pkgs=()
for lib in $T/libs/*/; do
  [ "$lib" = $T/libs/monitor/ ] && continue
  [ -f "$lib/classes.jar" ] && unzip -qo "$lib/classes.jar" -d $T/classes
  [ -d "$lib/res" ] && res+=(-S "$lib/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" 2> >(grep -v 'libpng warning' >&2)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.pelvabex.panahontv
PROPS
[ $T/stub.jks -nt build/resources.sh ] || { rm -f $T/stub.jks; keytool -genkeypair -keystore $T/stub.jks -storepass panahontv \
  -keypass panahontv -alias stub -keyalg RSA -validity 3650 -dname CN=api.example \
  -ext SAN=dns:api.example,dns:appserver.example >/dev/null 2>&1; }
