#!/usr/bin/env bash
# Unpacks the Android libraries that target/libs holds (AARs and the ViewPagerIndicator apklib), puts their classes
# in target/classes, and has aapt make R.java for the app and the libraries and pack resources and assets into
# target/resources.ap_, the apk that Robolectric reads.
set -e
libs=target/libs
mkdir -p target/classes target/generated-sources/r
res=()
for aar in "$libs"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
vpi=$libs/library-2.4.1
rm -rf "$vpi" && unzip -qo "$vpi.apklib" -d "$vpi"
# Its private hasDividerBeforeChildAt clashes with a hidden LinearLayout method of the same name in android-all.
sed -i 's/hasDividerBeforeChildAt/hasIcsDividerBeforeChildAt/g' "$vpi/src/com/viewpagerindicator/IcsLinearLayout.java"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -S "$vpi/res" \
    --extra-packages android.support.compat:android.support.mediacompat:android.support.coordinatorlayout:android.support.v7.recyclerview:com.viewpagerindicator \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
