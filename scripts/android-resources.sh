#!/usr/bin/env bash
# Unpacks every AAR that Maven copied (target/aars) and puts their classes into target/classes, then runs Debian's aapt over
# the app's resources and every AAR's, writing R for the app and each AAR package, and the resource file
# that Robolectric loads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/generated-sources/r"
for aar in "$T"/aars/*.aar; do
    dir="${aar%.aar}"
    [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
done
res_args=(-S src/main/res)
packages=()
while IFS= read -r manifest; do
    dir=$(dirname "$manifest")
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"; done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)")
    fi
done < <(find "$T/aars" -name AndroidManifest.xml | sort)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml "${res_args[@]}" \
    --auto-add-overlay --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
# The project keeps its own Manifest class.
rm -f "$T/generated-sources/r/com/smart/coders/SocNetwork/Manifest.java"
