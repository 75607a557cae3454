#!/usr/bin/env bash
# Run by Maven at generate-sources, from the project's root (pom.xml, plugin maven-antrun-plugin).
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go to
# target/classes (the app's) or target/test-classes (the tests' own), their resources go to aapt,
# which makes R for the app and for every AAR package that has resources, and the resource APK
# that Robolectric loads. $1 is the framework-res.apk to link against, $2 the APK to write.
set -e
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=()
pkgs=()
for f in $t/aars/main/*.aar $t/aars/test/*.aar; do
  n=$(basename "$f" .aar)
  d=$t/aar/$n
  out=$t/classes
  case $f in */test/*) [ -e $t/aars/main/$n.aar ] && continue; out=$t/test-classes;; esac
  mkdir -p "$d"
  unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out -x 'META-INF/*'
  [ $out = $t/classes ] || continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I "$1" --extra-packages "$extra" -F "$2"
