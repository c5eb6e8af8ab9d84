#!/bin/bash
# Unpacks the classes of each AAR on the class path into the output directory, then links the
# SDK's resources with the AARs' resources by Debian's aapt: it makes the R classes of the SDK and
# of the AARs' packages, and the resource package (with the test assets) that Robolectric loads
# through test_config.
# Arguments: work directory holding aars.txt (the AARs' class path), classes directory.
set -e
out=$1; classes=$2; cp=$(cat "$out/aars.txt")
mkdir -p "$out/r" "$classes" target/test-classes/com/android/tools
res=(); pkgs=()
for f in ${cp//:/ }; do
    case $f in *.aar) ;; *) continue ;; esac
    d=$out/$(basename "$f" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        (cd "$d" && jar xf "$f")
        if [ -f "$d/classes.jar" ]; then (cd "$classes" && jar xf "$d/classes.jar" && rm -rf META-INF); fi
        # This aapt knows ids only in the <item type="id"> form, and its framework (API 29) has no
        # android:lStar: a local attr keeps the styleable's field name
        if [ -d "$d/res" ]; then
            find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' \
                -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' {} +
        fi
    fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
main=src/main
aapt package -f -m --auto-add-overlay -M $main/AndroidManifest.xml -S $main/res "${res[@]}" -A src/test/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$out/r" -F "$out/resources.ap_"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.pritavan.ypp.sdk
PROPS
