#!/usr/bin/env bash
# Runs at generate-sources: unpacks each AAR that Maven copied to target/aars (classes into
# target/classes, res/ for aapt), then has aapt 1 write R for the app, its SDK packages and every
# AAR, and writes the Robolectric test config.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
out=target
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"

res_args=(-S src/main/res)
packages=(com.velsavan.ad com.velsavan.core com.velsavan.social com.velsavan.social.cn com.brilano.thirdparty)
for aar in "$out"/aars/*.aar; do
    dir="${aar%.aar}"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*'
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes" -x 'META-INF/*'
        done
        # aapt 1 wants every @id a layout names declared first: declare the AAR's ids.
        if [ -d "$dir/res" ] && [ -f "$dir/R.txt" ]; then
            mkdir -p "$dir/res/values"
            { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
              awk '$1 == "int" && $2 == "id" { printf "    <item type=\"id\" name=\"%s\"/>\n", $3 }' "$dir/R.txt"
              echo '</resources>'; } > "$dir/res/values/aar-ids.xml"
        fi
    fi
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/app.ap_" --extra-packages "$extra"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$top/$out/app.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.ralrilia.cooking.madness
PROPS
