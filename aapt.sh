#!/usr/bin/env bash
# Does the Android build's part that Maven lacks: puts the classes of the AAR dependencies on the
# class paths, compiles the app's resources with theirs by Debian's aapt, and writes the
# configuration by which Robolectric finds them.
set -euo pipefail
shopt -s nullglob
out=target/android
rm -rf "$out" && mkdir -p "$out/r" target/classes target/test-classes/com/android/tools
res=(-S src/main/res)
packages=()
for aar in target/aar/*.aar target/aar-test/*.aar; do
  dir=$out/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  classes=target/classes
  [[ $aar == target/aar-test/* ]] && classes=target/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    unzip -qo "$jar" -d "$classes"
  done
  if [ -d "$dir/res" ]; then
    # aapt takes ids declared in values only in their long form
    find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$out/r" -F "$out/resources.apk"
# The app's own R.java is committed with its ids pinned by public.xml; only the libraries' R are made
rm -r "$out/r/com/telvorix"
javac -nowarn -encoding UTF-8 -d target/classes $(find "$out/r" -name R.java)
cat > target/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_resource_apk=$PWD/$out/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.telvorix.kongretipkitabevi
PROPERTIES
