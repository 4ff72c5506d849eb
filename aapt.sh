#!/bin/bash
# Unpacks the aar libraries onto the class path and builds R and the resource table with aapt.
set -e
T=${1:-target}
rm -rf $T/aar && mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
first="" res="" pkgs="com.telvolio.webapp.ke:com.momo.zxing"
for a in $T/aars-test/*.aar; do
    name=$(basename $a .aar) d=$T/aar/$(basename $a .aar) out=$T/classes
    [ -f $T/aars-main/$name.aar ] || out=$T/test-classes
    unzip -qo $a -d $d
    for j in $d/classes.jar $d/libs/*.jar; do
        [ -f $j ] && unzip -qo $j -d $out
    done
    if [ $out = $T/classes ] && [ -d $d/res ]; then
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
        # aapt 1 takes a library with inline enum attrs in a styleable only as the first -S
        case $name in library-*) first="-S $d/res" ;; *) res="$res -S $d/res" ;; esac
    fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -A src/main/assets \
    $first -S src/main/res $res -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages $pkgs -F $T/resources.ap_
# The sources hold their own com.telvolio.webapp.ke.Manifest
rm -f $T/generated-sources/r/com/telvolio/webapp/ke/Manifest.java
cat > $T/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
END
