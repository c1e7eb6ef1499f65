#!/bin/sh
# Called by the pom: android.sh CLASSES_DIR AAR...
# Unpacks each AAR under target/aar and its jars into CLASSES_DIR. With FRAMEWORK_RES set, aapt
# then makes R (for the app and each AAR's package) and target/resources.ap_ for Robolectric.
set -e
out=$1; shift
target=$(dirname "$out")
base=$(dirname "$target")
mkdir -p "$out"
res="-S $base/src/main/res"
packages=""
for aar in "$@"; do
    dir="$target/aar/$(basename "$aar" .aar)"
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$j" ] && (cd "$out" && jar xf "$j")
    done
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && packages="$packages${packages:+:}$p"
done
[ -n "$FRAMEWORK_RES" ] || exit 0
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$FRAMEWORK_RES" \
    $res --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"
