#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and links their
# resources with src/main/res by Debian's aapt into R (il.co.newsru.classic) and target/resources.ap_,
# then writes the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

res_args=()
packages=()
unpack() { # $1 aar file, $2 where its classes go
    local name dir
    name=$(basename "$1" .aar)
    dir=$T/aar/$name
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$2"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt 1 does not know the <id name="…"/> shorthand.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
    fi
    # Each package whose R the library's classes refer to gets one from aapt.
    if [ -f "$dir/classes.jar" ]; then
        packages+=($(unzip -p "$dir/classes.jar" '*.class' 2>/dev/null | grep -aoE '[a-z][a-z0-9_]*(/[a-z][a-zA-Z0-9_]*)+/R\$' | sed 's#/R\$$##; s#/#.#g' | sort -u || true))
    fi
}
for aar in $T/aars/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/test-aars/*.aar; do [ -e "$T/aars/$(basename "$aar")" ] || unpack "$aar" $T/test-classes; done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res "${res_args[@]}" \
    --custom-package il.co.newsru.classic --extra-packages "$extra" \
    -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=il.co.newsru.classic
EOF
