#!/usr/bin/env bash
# Puts the AARs' classes on the class path (test-only AARs on the test class path) and makes R for
# the app and each AAR with Debian's aapt; tells Robolectric where the resources and the manifest are.
set -e
cd "$(dirname "$0")/.."
t=$PWD/target
gen=$t/generated-sources/r
mkdir -p "$gen" "$t/classes" "$t/test-classes/com/android/tools"
res=()
packages=()
for a in "$t"/aar-files/test/*.aar; do
  name=$(basename "$a" .aar)
  d=$t/aars/$name
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$a" -d "$d"; }
  out=$t/classes
  [ -f "$t/aar-files/main/$name.aar" ] || out=$t/test-classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*' 2>/dev/null || true
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" ${extra:+--extra-packages "$extra"} \
  -F "$t/resources.apk"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.torlevio
PROPS
# OpenCVLoader.initDebug() loads "opencv_java4": the JVM finds Debian's OpenCV Java library under that name here.
mkdir -p "$t/jni"
ln -sf "$(ls /usr/lib/jni/libopencv_java4*.so | head -1)" "$t/jni/libopencv_java4.so"
