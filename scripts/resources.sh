#!/bin/bash
# Unpacks the AndroidX AARs (classes into target/classes) and runs aapt over the app's and
# the AARs' resources, generating R into target/generated-sources/r and target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
T="${1:-target}"
mkdir -p $T/classes $T/generated-sources/r $T/aar-x
RES_ARGS=""
PKGS=""
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS="$RES_ARGS -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    PKGS="$PKGS:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "${PKGS#:}" \
  -M src/main/AndroidManifest.xml -S src/main/res $RES_ARGS $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
# One small shared library per System.loadLibrary name that has a stand-in in stubs/jni.
mkdir -p $T/jni
JDK=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
for c in stubs/jni/*.c; do
  [ -f "$c" ] || continue
  n=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" -o "$T/jni/lib$n.so" "$c" \
    $(grep -q jpeglib.h "$c" && echo -ljpeg) $(grep -q math.h "$c" && echo -lm)
done
