#!/usr/bin/env bash
# What Android's Gradle plugin does before compiling, for this Maven build: puts the AARs' classes
# on the class path (unzipped into target/classes, test-only AARs into target/test-classes) and
# links the app's and the AARs' resources with aapt 1 into the libraries' R.java sources and the
# resource APK that Robolectric reads. The AARs come from maven-dependency-plugin (pom.xml).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar/x" "$t/generated-sources/r"
mkdir -p "$t/aar/x" "$t/generated-sources/r" "$t/classes" "$t/test-classes"

res=() packages=()
for aar in "$t"/aar/main/*.aar; do
  d="$t/aar/x/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes"
  done
  if [ -d "$d/res" ]; then
    # Two forms that aapt 1 can't read: <id name="x"/>, and core's android:lStar (API 31).
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr name="android:lStar"\s*/>|<attr name="android_lStar" format="float"/>|g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done

for aar in "$t"/aar/test/*.aar; do
  [ -f "$t/aar/main/$(basename "$aar")" ] && continue
  unzip -p "$aar" classes.jar > "$t/aar/x/test-classes.jar"
  unzip -q -o "$t/aar/x/test-classes.jar" -d "$t/test-classes"
done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --custom-package androidx.appcompat \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
