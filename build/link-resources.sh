#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (their classes into target/classes, the
# test-only androidx ones into target/aar-libs) and links the app's resources with every AAR's
# res/ through Debian's aapt, writing an R class for the app and for each library package.
set -euo pipefail
base=$1 target=$2 framework=$3
aars=$target/aars ex=$target/aar-exploded gen=$target/generated-sources/r
rm -rf "$ex" "$gen"
mkdir -p "$ex" "$gen" "$target/classes" "$target/aar-libs"
res=() pkgs=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$ex/$name
    unzip -q -o "$aar" -d "$dir"
    case $name in
        androidx.*) cp "$dir/classes.jar" "$target/aar-libs/$name.jar"; continue ;;
    esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        # exit 11: nothing under META-INF to leave out
        [ -f "$jar" ] && { unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' || [ $? = 11 ]; }
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" "${assets[@]}" -I "$framework" \
    -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
