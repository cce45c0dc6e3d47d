#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the support library AARs (classes onto the
# class path, res/ compiled with the app's), runs Debian's aapt to make R.java and the resource
# package, writes the test_config.properties through which Robolectric finds them, and compiles the stand-in
# for the biometric SDK's native core library into target/native (JNA finds it there through jna.library.path),
# and the stand-in for the TCS2 reader's driver library (JNI, found through java.library.path).
# usage: build/aapt.sh <target dir>
set -e
T=$1
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/aar-test-classes" "$T/test-classes/com/android/tools"
RES=(-S src/main/res)
PKGS=()
for scope in compile test; do
  for a in "$T"/aar-files/$scope/*.aar; do
    [ -e "$a" ] || continue
    d="$T/aar/$(basename "$a" .aar)"
    unzip -q -o "$a" -d "$d"
    if [ $scope = compile ]; then out="$T/classes"; else out="$T/aar-test-classes"; fi
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out"
    if [ $scope = compile ] && [ -d "$d/res" ]; then
      RES+=(-S "$d/res")
      [ -s "$d/R.txt" ] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
mkdir -p "$T/native" && gcc -shared -fPIC -O2 -o "$T/native/libNCore.so" stubs/native/ncore.c
JI=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")/include
gcc -shared -fPIC -O2 -I"$JI" -I"$JI/linux" -o "$T/native/libbiofp_e_lapi.so" stubs/native/lapi.c
aapt package -f -m --auto-add-overlay --no-version-vectors \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -M src/main/AndroidManifest.xml "${RES[@]}" -A src/main/assets -I "$FW" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ixvofen.spectranet
PROPS
