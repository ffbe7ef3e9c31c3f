#!/usr/bin/env bash
# Run by Maven in generate-sources, from the project root, after maven-dependency-plugin has listed
# the AARs in target/aars.txt (runtime) and target/test-aars.txt (androidx.test).
# Unpacks the AARs' classes, links all resources with Debian's aapt (aapt1) into R classes and
# target/resources.ap_, and tells Robolectric where they are.
set -euo pipefail
T=$PWD/target X=$PWD/target/aar
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() pkgs=()

unpack() { # $1: list of AARs (':'-separated), $2: folder for their classes
    local aars a d j
    IFS=: read -ra aars < "$1" || true # no trailing newline: read returns 1
    for a in "${aars[@]}"; do
        d=$X/$(basename "$a" .aar)
        unzip -qo "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
        done
        if [ "$2" = "$T/classes" ] && [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
            res+=(-S "$d/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
}
unpack "$T/aars.txt" "$T/classes"
unpack "$T/test-aars.txt" "$T/test-classes"

# What aapt1 rejects in newer libraries' resources.
find "$X" -path '*/res/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
find "$X" -path '*/res/*/*.xml' ! -path '*/res/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +

M=$PWD/src/main/AndroidManifest.xml
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
# The app's res comes first: the first -S wins a clash, and its values/public.xml fixes the ids.
aapt package -f -m --auto-add-overlay --no-crunch -M "$M" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

printf '%s\n' "android_merged_manifest=$M" "android_resource_apk=$T/resources.ap_" \
    "android_custom_package=solmenia.app.translatez" \
    > "$T/test-classes/com/android/tools/test_config.properties"
