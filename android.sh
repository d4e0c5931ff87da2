#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs that it copied to target/aar (their classes onto
# target/classes), and has Debian's aapt build R and the resource package from src/main/res merged
# with the support library's resources, for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
for aar in $t/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    unzip -q -o "$dir/classes.jar" -d $t/classes
done
res=(-S src/main/res)
for lib in appcompat-v7 support-compat coordinatorlayout; do
    res+=(-S $t/aar/com.android.support.$lib-28.0.0/res)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
    -J $t/generated-sources/r -F $t/resources.apk
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$t/resources.apk" \
    "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
