#!/bin/bash
# Run by Maven at generate-sources: unpacks the AARs that Maven copied to target/aars, puts their
# classes in target/classes, and builds the resources with Debian's aapt (R classes and the
# resource table that Robolectric reads through com/android/tools/test_config.properties).
set -e
T=target
# Hilt makes its component only when no earlier build's output of this app is in sight
rm -rf $T/kaptStubs $T/generated-sources/kapt $T/kotlin-classes $T/classes/app $T/classes/hilt_aggregated_deps/_app_* \
    $T/classes/dagger/hilt/internal/*/codegen/_app_*
R=$T/generated-sources/r
mkdir -p $R $T/classes/com/android/tools
packages=app.taltavan
res=()
for aar in $T/aars/*.aar; do
    d=${aar%.aar}
    if [ ! -d "$d" ]; then
        unzip -qo "$aar" -d "$d"
        if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/classes; fi
        # aapt v1 reads neither <id name=".."/> nor the android:lStar attribute of newer AARs
        if [ -d "$d/res" ]; then
            find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g; /<attr name="android:lStar" *\/>/d' {} +
        fi
    fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$package" ]; then packages="$packages:$package"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $R -F $T/resources.ap_ \
    --extra-packages "$(tr ':' '\n' <<< "$packages" | sort -u | paste -sd:)"
cat > $T/classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=app.ch1ty
END
