#!/bin/bash
# Run by Maven in generate-sources: unpacks each AAR that maven-dependency-plugin copied, puts its
# classes in target/classes (test AARs in target/test-aar-classes) and links the app's and the AARs'
# resources with aapt into the R classes and the resource apk that Robolectric loads.
set -e
T=target
U=$T/aar-unpacked
rm -rf $U $T/generated-sources/r
mkdir -p $U $T/classes $T/test-aar-classes $T/generated-sources/r
packages=()
res=()
for aar in $T/aars/*.aar; do
    d=$U/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    [ -d "$d/res" ] && res+=(-S "$d/res")
done
for aar in $T/test-aars/*.aar; do
    d=$U/test-$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/test-aar-classes
done
aapt package -f -m --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_
