#!/usr/bin/env bash
# Unpacks the .aar libraries, links the app's and their resources with Debian's aapt2 (ids kept from
# the given R.java), and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
AAPT2=/usr/lib/android-sdk/build-tools/debian/aapt2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar-x $T/flat $T/classes $T/generated-sources/r $T/test-classes/com/android/tools

libs=() packages=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes; done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      $AAPT2 compile --dir "$dir/res" -o $T/flat/$name.zip
    fi
  fi
  [ -f $T/flat/$name.zip ] && libs+=(-R $T/flat/$name.zip)
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

# stable ids: one line per field of the given R.java
awk '/static final class/ {type=$5} /public static int/ {split($4, f, "="); sub(/;.*/, "", f[2]);
     print "com.dalvelin.billbusiness:" type "/" f[1] " = " f[2]}' \
  src/main/java/com/dalvelin/billbusiness/R.java > $T/stable-ids.txt

rm -f $T/flat/app.zip
$AAPT2 compile --dir src/main/res -o $T/flat/app.zip
$AAPT2 link -o $T/res.apk -I $FRAMEWORK --manifest src/main/AndroidManifest.xml "${libs[@]}" \
  -R $T/flat/app.zip --auto-add-overlay --java $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" --stable-ids $T/stable-ids.txt --non-final-ids
# the given R.java stays the app's R
rm -f $T/generated-sources/r/com/dalvelin/billbusiness/R.java

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/res.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dalvelin.billbusiness
EOF
