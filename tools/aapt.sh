#!/usr/bin/env bash
# Build step (maven-antrun, generate-sources): unpacks the AARs' classes into target/classes (the
# test AAR's into target/test-classes), makes R and the resource package with Debian's aapt, and
# writes the config that points Robolectric at them. Arguments: project dir, build dir, framework-res.apk.
set -e
base=$1; target=$2; framework=$3
cd "$target"
rm -rf aar-unpacked generated-sources/r
mkdir -p aar-unpacked classes test-classes/com/android/tools generated-sources/r
res=()
for a in aar/*.aar aar-test/*.aar; do
    n=aar-unpacked/$(basename "$a" .aar)
    mkdir -p "$n"
    unzip -qo "$a" -d "$n"
    out=classes
    case $a in aar-test/*) out=test-classes ;; *) [ -d "$n/res" ] && res+=(-S "$n/res") ;; esac
    [ -f "$n/classes.jar" ] && unzip -qo "$n/classes.jar" -d "$out"
done
aapt package -f -m --auto-add-overlay -J generated-sources/r -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" -I "$framework" \
    --extra-packages com.mivavo.library:android.support.v7.appcompat:com.daimajia.numberprogressbar -F app.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.awabe.javocabcom\n' \
    "$target/app.ap_" "$base/src/main/AndroidManifest.xml" "$base/src/main/assets" \
    > test-classes/com/android/tools/test_config.properties
