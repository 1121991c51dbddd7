#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin) before compiling: Maven puts no AAR on a class path,
# so each AAR that copy-dependencies left under target/aar is unpacked here (its classes into
# target/aar-classes, its res/ for aapt), then Debian's aapt makes R and packs the resources into
# target/resources.ap_, which Robolectric loads.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)

rm -rf "$target/aar-classes" "$target/aar-res" "$target/generated-sources/r"
mkdir -p "$target/aar-classes" "$target/aar-res" "$target/generated-sources/r"

res_args=()
packages=()
for aar in "$target"/aar/main/*.aar "$target"/aar/test/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$target/aar-res/$name"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qo "$jar" -d "$target/aar-classes"
    done
    case "$aar" in
        */aar/main/*)
            if [ -d "$dir/res" ]; then
                res_args+=(-S "$dir/res")
                packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
            fi
            ;;
    esac
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
