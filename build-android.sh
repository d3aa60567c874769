#!/bin/sh
# Maven's Android step (exec-maven-plugin, generate-sources): unpacks the AARs' classes beside the
# app's, compiles every resource with Debian's aapt2, links them with the manifest into R and
# target/android/resources.ap_, and writes the config Robolectric reads.
set -e
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/android" "$T/generated-sources/r"

support_overlays=""
overlays=""
packages=""
# Maven's list reversed puts dependencies before their dependents, so a library's own
# resources override those it builds on.
for aar in $({ tr ":" "\n" < "$T/aar-all.txt"; echo; } | tac); do
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    if grep -q "$aar" "$T/aar-runtime.txt"; then dest=$T/classes; else dest=$T/test-classes; fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
    done
    [ "$dest" = "$T/classes" ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
        case "$aar" in
        */com/android/support/appcompat-v7/*)
            # support 27 lacks AndroidX's center_vertical flag of buttonGravity; aapt2 refuses
            # two different definitions of one flag attr.
            sed -i 's|<flag name="top" value="0x30"/>|<flag name="center_vertical" value="0x10"/><flag name="top" value="0x30"/>|' \
                "$dir/res/values/values.xml" ;;
        esac
        aapt2 compile --dir "$dir/res" -o "$dir/res.flata"
        case "$aar" in
        */com/android/support/*) support_overlays="$support_overlays -R $dir/res.flata" ;;
        *) overlays="$overlays -R $dir/res.flata" ;;
        esac
    fi
    if [ -s "$dir/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages${packages:+:}$pkg"
    fi
done

aapt2 compile --dir src/main/res -o "$T/android/app.flata"
# shellcheck disable=SC2086
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
    $support_overlays $overlays -R "$T/android/app.flata" \
    --java "$T/generated-sources/r" --extra-packages "$packages" -o "$T/android/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/android/resources.ap_
android_custom_package=com.galtara.fungif
EOF
